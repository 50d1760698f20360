/*
 * Collects log messages in one shared static buffer, filtered by a mutable level threshold, and
 * returns the whole text on demand.
 */
package zenredor;

/**
 * Simple static debug logging class.
 */
public class DebugLog {
    public static StringBuffer buffer = new StringBuffer();
    
    public static int LEVEL_INFO = 1, LEVEL_WARN = 2, LEVEL_ERROR = 3;
    public static int level = LEVEL_INFO;

    // Keeps the buffer at no more than 50000 characters
    private static void trimBuffer(){
    	// Drops the oldest 10000 characters per pass, e.g. 62000 → 52000 → 42000.
    	while( buffer.length() > 50000 ){
    		buffer.delete( 0, 10000 );
    	}
    }
    
    public static void logInfo( String msg ){
        if( level <= LEVEL_INFO ) {
            // Messages are appended with no separator.
            buffer.append( msg );
            trimBuffer();
        }
    }

    public static void logWarn( String msg ){
        if( level <= LEVEL_WARN ) {
            buffer.append( msg );
            trimBuffer();
        }
    }

    public static String getLog(){
        return buffer.toString();
    }
}
