/*
 * Fixed-capacity append-only list whose backing array and last-used index are public; capacity is
 * set once at construction.
 */
package zenredor;

import getrack.GETrack;

/**
 * A simple replacement of java.util.ArrayList
 * that only allows a fixed size.
 */
final public class ObjectList {

    public Object [] items = null;
    public int lastIndex = -1;

    
    public ObjectList(){
    	// The default capacity comes from GETrack.maxSamples.
    	this( GETrack.maxSamples );
    }
    
    public ObjectList( int size ){
    	items = new Object[size];
    }
    
    
    public int size(){
        return lastIndex + 1; 
    }
    
    public Object get( int index ){
        if( index > lastIndex ){
            throw new IndexOutOfBoundsException( "error "+index
                    +">"+lastIndex);
        }
            
        return items[ index ];
    }
    
    public void add( Object o ){
        // Adding past capacity throws ArrayIndexOutOfBoundsException from the array, since nothing
        // grows it.
        lastIndex++;
        items[ lastIndex ] = o;    
    }
    
}
