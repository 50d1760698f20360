package zenredor;

public class ObexOperationHandler {
	
	
	private long connectionId = -1;
	
	
	public final ObexHeaderSet newHeaderSet(){
		return new DefaultHeaderSet();
	}
	
	
	// 0xA0: OBEX success
	public int getConnectCode(ObexHeaderSet request, ObexHeaderSet response )
	{
		return 160;
	}
	
	public void onHeadersReceived( ObexHeaderSet request, ObexHeaderSet response) 
	{
	}
	
	// 0xC5: OBEX method not allowed
	public int getPutCode(ObexHeaderSet request, ObexHeaderSet response, 
				boolean requestOk, boolean finalBit)
	{
		return 197;
	}
	
	public int handleRequest( ObexOperation request ){
		throw new RuntimeException("Not Implemented! Used to compile Code");
	}
	
	public int handleSetPath( ObexOperation request ){
		return 197;
	}

	
	public void onDataReceived( byte [] b ){
		
	}
}
