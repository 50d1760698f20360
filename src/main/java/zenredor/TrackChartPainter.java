/*
 * Renders a GETrack's samples into a width by height Graphics area as a route map with trip
 * distance, an elevation profile or a speed profile. All arithmetic uses FixedMath fixed-point
 * longs. Each chart first clears to white, scans the samples for extremes, derives a scale factor,
 * then draws line segments with y flipped by subtracting from height, since screen y grows
 * downward. The map sums per-segment distances from a haversine central angle, converts meters to
 * km or miles by t.isMetric, and prints the total to one decimal.
 */
package zenredor;

import getrack.GETrack;

import javax.microedition.lcdui.Graphics;

public class TrackChartPainter {

    /**
     * Applied to the kilometre total only when the track is not metric.
     */
    public static long milesPerKm = FixedMath.fromString("0.621371192");
    /**
     * distanceMeters multiplies a central angle in degrees by this value to get meters.
     */
    private static final long metersPerDegree = FixedMath.fromString("111319.49079327358");
	
	
	/**
	 * chartType 1, 2 and 3 select map, elevation and speed; any other value draws nothing.
	 */
	public static final void drawChart(Graphics g, GETrack t, 
            int width, int height, int chartType ){
		
    	if(chartType == 1){
    		drawMap( g, t, width, height );
    	}
    	
    	if(chartType == 2){
    		drawElevation( g, t, width, height );
    	}

    	if(chartType == 3){
    		drawSpeed( g, t, width, height );
    	}		
	}
   
	public static final void drawMap( Graphics g, GETrack t, 
            int width, int height ){
		
		// Paint whole thing white
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, width, height );
		g.setColor( 0 );
		
		ObjectList d_samples = t.track;

        
        long distanceMoved = 0;
        
        // Extremes start at sentinels far outside any longitude or latitude, so the first sample
        // replaces all four.
        long max_lon = FixedMath.fromString("-9999999");
        long max_lat = FixedMath.fromString("-9999999");
        long min_lon = FixedMath.fromString("9999999");
        long min_lat = FixedMath.fromString("9999999");

        for(int i=0; i<d_samples.size(); i++){
            GETrack.TrackPoint s = (GETrack.TrackPoint)d_samples.get(i);
            
            max_lon = FixedMath.max(max_lon, s.lon() );
            max_lat = FixedMath.max(max_lat, s.lat() );

            min_lon = FixedMath.min(min_lon, s.lon() );
            min_lat = FixedMath.min(min_lat, s.lat() );
        }

        long offset_l = min_lon;
        long offset_b = min_lat;

        // Pixels per degree on each axis; e.g. width 200 over a 0.5 degree longitude span gives
        // 400, so a point 0.25 degrees east of min_lon lands at x 100.
        long lon_multi = FixedMath.div( FixedMath.fromInt(width), 
                FixedMath.sub( max_lon, min_lon ) );
        long lat_multi = FixedMath.div( FixedMath.fromInt(height), 
                 FixedMath.sub( max_lat, min_lat ) );
        
		
        // Starting at 1 joins sample i-1 to sample i; a one-sample track draws no segments and its
        // distance stays 0.
        for(int i=1; i<d_samples.size(); i++){
            GETrack.TrackPoint prev = (GETrack.TrackPoint)d_samples.get(i-1);
            long x1 = FixedMath.mul( 
                    FixedMath.sub(prev.lon(), offset_l),  lon_multi ) ;
            long y1 = FixedMath.mul( 
                    FixedMath.sub(prev.lat(), offset_b),  lat_multi) ;

            GETrack.TrackPoint s = (GETrack.TrackPoint)d_samples.get(i);
            
            long x2 = FixedMath.mul( 
                    FixedMath.sub(s.lon(), offset_l),  lon_multi ) ;
            long y2 = FixedMath.mul( 
                    FixedMath.sub(s.lat(), offset_b),  lat_multi) ;

            // distanceMeters returns meters, so the running total is in meters until the unit
            // conversion below.
            distanceMoved =  FixedMath.add( distanceMoved , 
            		distanceMeters(  prev.lon(), prev.lat(), 
            		s.lon(), s.lat() ) );
            
            g.drawLine( FixedMath.toInt( x1 ), 
            		height - FixedMath.toInt(y1), 
            		FixedMath.toInt(x2), 
            		height - FixedMath.toInt(y2) );
        }
        
        // Paint first
        GETrack.TrackPoint first = (GETrack.TrackPoint)d_samples.get(0);
        // Reading sample 0 needs a non-empty track, since ObjectList.get throws
        // IndexOutOfBoundsException at size 0; the start marker is a green 4x4 square centred by
        // the -2 offsets.
        long cX = FixedMath.mul( FixedMath.sub( 
        		first.lon(), offset_l),  lon_multi ) ;
        long cY = FixedMath.mul( 
        		FixedMath.sub( first.lat(), offset_b),  lat_multi) ;
        
        g.setColor( 0xFF00 );
        g.drawRect( FixedMath.toInt( cX )-2,
        		 height - FixedMath.toInt( cY )-2, 4, 4);
                
        
        // The end marker is drawn red at the last sample.
        GETrack.TrackPoint last = (GETrack.TrackPoint)d_samples.get(d_samples.size()-1);
        cX = FixedMath.mul( 
        		FixedMath.sub( last.lon(), 
        		offset_l),  lon_multi ) ;
        cY = FixedMath.mul( 
        		FixedMath.sub( last.lat(), offset_b),  lat_multi) ;

        
        g.setColor( 0xFF0000 );
        g.drawRect( 
        		FixedMath.toInt( cX )-2, 
        		height - FixedMath.toInt( cY )-2, 4, 4);
        g.setColor( 0 );
        
        // distanceMoved is a total for the entire trip 
        String measureUnits = "km";
        
        // Meters become km by dividing by 1000, then miles by milesPerKm; e.g. 5000 m gives 5 km,
        // or about 3.1 mi.
        if( !t.isMetric ){
        	measureUnits = "mi";
        	distanceMoved = FixedMath.mul( FixedMath.div( distanceMoved,
            		FixedMath.fromInt( 1000) ), milesPerKm );
        } else {
        	distanceMoved = FixedMath.div( distanceMoved,
            		FixedMath.fromInt( 1000) );
        }
        
        g.drawString( formatDistance(distanceMoved)+" " 
        		+ measureUnits , 0, 0, 
                Graphics.TOP|Graphics.LEFT);
		
		
	}
	
	public static final void drawElevation( Graphics g, GETrack t, 
            int width, int height ){

		// Paint whole thing white
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, width, height );
		g.setColor( 0 );
		
		ObjectList d_samples = t.track;

        
        // Starting at 0 keeps the vertical scale spanning from 0 up to the highest altitude.
        long max_elevation = 0;

        for(int i=0; i<d_samples.size(); i++){
            GETrack.TrackPoint s = (GETrack.TrackPoint)d_samples.get(i);
            
            max_elevation = FixedMath.max(max_elevation, s.altitude() );
        }
        
        long y_multi = FixedMath.div( FixedMath.fromInt(height), 
                 FixedMath.sub( max_elevation, 0 ) );

        // Ceiling of samples over width, so about one segment per pixel column; e.g. 450 samples
        // at width 200 gives 3, i runs 3, 6 … 447, drawing 149 segments. An empty track gives 0,
        // reset to 1 so the loop simply does not run.
        int increment = (d_samples.size() + width - 1) / width; 
        if( increment<= 0 ) increment = 1;
        
        // cnt is the x pixel and advances by one per segment whatever the increment.
        int cnt = 1;
        for(int i=increment; i<d_samples.size(); i+=increment){
            GETrack.TrackPoint s1 = (GETrack.TrackPoint)d_samples.get(i-increment);
            long e1 =  FixedMath.mul( 
            		FixedMath.sub( s1.altitude(), 0),  y_multi) ;

            GETrack.TrackPoint s2 = (GETrack.TrackPoint)d_samples.get(i);
            long e2 =  FixedMath.mul( 
            		FixedMath.sub( s2.altitude(), 0),  y_multi) ;
            
            g.drawLine( cnt -1,
            		height - FixedMath.toInt( e1 ), cnt, 
            		height - FixedMath.toInt( e2 ) );
            
            cnt++;
        }
        
		
		g.drawString( "Elevation" , 0, 0, 
                Graphics.TOP|Graphics.LEFT);
		
	}
	
	
	
	public static final void drawSpeed( Graphics g, 
            GETrack t, 
            int width, int height ){
		
		// Paint whole thing white
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, width, height );
		g.setColor( 0 );
		
		ObjectList d_samples = t.track;

        
        // Same approach as the elevation chart, with speed in place of altitude and a scale from 0
        // to the top speed.
        long max_speed = 0;

        for(int i=0; i<d_samples.size(); i++){
            GETrack.TrackPoint s = (GETrack.TrackPoint)d_samples.get(i);
            
            max_speed = FixedMath.max(max_speed, s.speed() );
        }
        
        long y_multi = FixedMath.div( FixedMath.fromInt(height), 
                 FixedMath.sub( max_speed, 0 ) );

        // Same sample stride as the elevation chart, at most about width segments.
        int increment = (d_samples.size() + width - 1) / width; 
        if( increment<= 0 ) increment = 1;
        
        int cnt = 1;
        for(int i=increment; i<d_samples.size(); i+=increment){
            GETrack.TrackPoint s1 = (GETrack.TrackPoint)d_samples.get(i-increment);
            long e1 =  FixedMath.mul( 
            		FixedMath.sub( s1.speed(), 0),  y_multi );

            GETrack.TrackPoint s2 = (GETrack.TrackPoint)d_samples.get(i);
            long e2 =  FixedMath.mul( 
            		FixedMath.sub( s2.speed(), 0),  y_multi) ;
            
            g.drawLine( cnt -1,
            		height - FixedMath.toInt( e1 ), cnt, 
            		height - FixedMath.toInt( e2 ) );
            
            cnt++;
        }
        
		
		g.drawString( "Speed" , 0, 0, 
                Graphics.TOP|Graphics.LEFT);
		
	}
    /**
     * Central angle in degrees times meters per degree.
     */
    public static long distanceMeters(
            long lon1, long lat1,
            long lon2, long lat2 ) {
        return FixedMath.mul( 
            centralAngle( lon1, lat1, lon2, lat2 ),
            metersPerDegree );
    }
    public static long centralAngle(
            long lon1, long lat1,
            long lon2, long lat2) {
        // Inputs are degrees, converted to radians for the trigonometry; the result is converted
        // back to degrees.
        return FixedMath.toDegrees(
            haversineTerm(
                FixedMath.toRadians(lon1), FixedMath.toRadians(lat1), 
                FixedMath.toRadians(lon2), FixedMath.toRadians(lat2)) );
    }
    
    // Haversine formula in fixed point; the long literal serves as
    // halving divisor and final factor
    public static long haversineTerm(
            long lon1, long lat1,
            long lon2, long lat2) {
        // s1 and s2 are the sines of the halved latitude and longitude differences; the cosine
        // factors below use only the latitudes, so swapping the lon and lat arguments changes the
        // result.
        long s1 = FixedMath.sin(FixedMath.div(
        		FixedMath.sub(lat2, lat1), 4611686018427387904L));
        long s2 = FixedMath.sin(FixedMath.div(
        		FixedMath.sub(lon2, lon1), 4611686018427387904L));
        
        return FixedMath.mul(FixedMath.asin(
			        FixedMath.sqrt(
			          FixedMath.add(
		              FixedMath.mul(s1,s1),
		              FixedMath.mul( FixedMath.cos( lat2 ), 
		                  FixedMath.mul( FixedMath.cos( lat1 ), 
		                      FixedMath.mul(s2,s2)))))), 4611686018427387904L );
    }
    
    /**
     * Truncates rather than rounds to one decimal place.
     */
    public static String formatDistance( long distance ){
    	
    	String d = FixedMath.toDecimalString( distance );
    	int decimalPoint = d.indexOf(".");
        // E.g. "12.3456" has its point at 2 and length 7 > 4, giving "12.3"; strings with no point
        // or at most one decimal come back unchanged.
        if( decimalPoint >= 0 && d.length() > (decimalPoint+2) ){
        	return d.substring(0, decimalPoint+2 );
        }
        
        return d;
    }
}
