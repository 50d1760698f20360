/*
 * Default OBEX server callbacks: accept CONNECT with OK, answer PUT and SETPATH with bad-method,
 * and ignore received headers and data.
 */
package zenredor;

import javax.obex.ResponseCodes;

public class ObexOperationHandler {
	
	
	private long connectionId = -1;
	
	
	/**
	 * Final, so every handler builds its header sets as DefaultHeaderSet.
	 */
	public final ObexHeaderSet newHeaderSet(){
		return new DefaultHeaderSet();
	}
	
	
	public int getConnectCode(ObexHeaderSet request, ObexHeaderSet response )
	{
		return ResponseCodes.OBEX_HTTP_OK;
	}
	
	public void onHeadersReceived( ObexHeaderSet request, ObexHeaderSet response) 
	{
	}
	
	public int getPutCode(ObexHeaderSet request, ObexHeaderSet response, 
				boolean requestOk, boolean finalBit)
	{
		return ResponseCodes.OBEX_HTTP_BAD_METHOD;
	}
	
	public int handleRequest( ObexOperation request ){
		throw new RuntimeException("Not Implemented! Used to compile Code");
	}
	
	public int handleSetPath( ObexOperation request ){
		return ResponseCodes.OBEX_HTTP_BAD_METHOD;
	}

	
	public void onDataReceived( byte [] b ){
		
	}
}
