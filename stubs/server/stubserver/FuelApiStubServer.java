/*
 * Stand-in for the remote servers the app calls: the fuel-price API (api.fuel-prices.example,
 * api.fuelprices.example, fuelprices.example and fuel-prices.example with its Google Places
 * proxy) and Google's Directions and Street View image services (maps.googleapis.com).
 * Test-only: it computes every answer from stations.json and places.json beside it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTPS on loopback port 443 (key pair from the PKCS12 store named by javax.net.ssl.trustStore)
 * and HTTP on port 80, routing by path only, so every host name of the app reaches it through a
 * hosts file (-Djdk.net.hosts.file=stubs/server/hosts). Fuel-API answers are wrapped as
 * {"Payload": ...}; Google-shaped ones are not. Times are local in the JVM default zone.
 */
public final class FuelApiStubServer implements AutoCloseable
{
	private static final String RUNNING = "stubserver.running", CLOCK = "stubserver.clock";
	private static final String JSON = "application/json; charset=utf-8";
	private static final List<String> FUEL_TYPES = Arrays.asList( "Diesel", "Super", "SuperE10" );
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern( "yyyy-MM-dd'T'HH:mm:ss" ), TIME = DateTimeFormatter.ofPattern( "HH:mm:ss" );
	private static final double EARTH_RADIUS = 6371000, SPEED = 80 / 3.6;
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/** The running server when this is a handle to one started from another class loader. */
	private final AutoCloseable owner;
	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService executor;
	private final List<Station> stations = new ArrayList<>();
	private final List<Place> places = new ArrayList<>();
	private final Set<String> holidays = new LinkedHashSet<>();
	private final Map<UUID, List<String>> favoriteGroups = new ConcurrentHashMap<>();

	private record Reply( int status, String type, byte[] body ) { }

	private record Span( boolean open, LocalDateTime start, LocalDateTime end ) { }

	private record Place( String id, String name, String city, double[] at ) { }

	private static final class Station
	{
		String ouid, name, vendor, street, postalCode, city;
		double[] at;
		/** Day (0 Sunday .. 6 Saturday, 7 public holiday), start and end second of the day (end 86400 for midnight). */
		final List<int[]> hours = new ArrayList<>();
		JsonArray overrides = new JsonArray();
		/** Fuel type to {hours ago, price} entries, oldest first. */
		final Map<String, double[][]> history = new HashMap<>();
	}

	private static final class HttpError extends RuntimeException
	{
		final int status;

		HttpError( int status, String message )
		{
			super( message );
			this.status = status;
		}
	}

	private FuelApiStubServer( AutoCloseable owner )
	{
		this.owner = owner;
		this.executor = null;
	}

	private FuelApiStubServer() throws Exception
	{
		owner = null;
		load();
		executor = Executors.newCachedThreadPool( r ->
		{
			Thread thread = new Thread( r, "stubserver" );
			thread.setDaemon( true );
			return thread;
		} );
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpsConfigurator tls = new HttpsConfigurator( sslContext() );
		try
		{
			HttpsServer https = HttpsServer.create( new InetSocketAddress( loopback, 443 ), 0 );
			https.setHttpsConfigurator( tls );
			servers.add( https );
			servers.add( HttpServer.create( new InetSocketAddress( loopback, 80 ), 0 ) );
		}
		catch (Exception e)
		{
			shutdown();
			throw e;
		}
		for (HttpServer server : servers)
		{
			server.createContext( "/", this::handle );
			server.setExecutor( executor );
			server.start();
		}
	}

	/**
	 * Starts the server once per JVM; later calls, from any class loader (Robolectric loads the
	 * tests anew per sandbox), return the running one or a handle to it.
	 */
	public static FuelApiStubServer start()
	{
		synchronized (System.getProperties())
		{
			Object running = System.getProperties().get( RUNNING );
			if (running instanceof FuelApiStubServer)
				return (FuelApiStubServer) running;
			if (running instanceof AutoCloseable)
				return new FuelApiStubServer( (AutoCloseable) running );
			FuelApiStubServer server;
			try
			{
				server = new FuelApiStubServer();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException( e );
			}
			catch (Exception e)
			{
				throw new IllegalStateException( e );
			}
			System.getProperties().put( RUNNING, server );
			return server;
		}
	}

	/** Stops the server (also through a handle from another class loader). */
	public void stop()
	{
		try
		{
			if (owner != null)
				owner.close();
			else
				synchronized (System.getProperties())
				{
					System.getProperties().remove( RUNNING, this );
					shutdown();
				}
		}
		catch (Exception e)
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public void close()
	{
		stop();
	}

	private void shutdown()
	{
		for (HttpServer server : servers)
			server.stop( 0 );
		servers.clear();
		if (executor != null)
			executor.shutdownNow();
	}

	/** Sets the clock for IsOpen, ClosesIn and the dated answers (JVM-wide); null goes back to the system clock. */
	public static void setClock( Clock clock )
	{
		if (clock == null)
			System.getProperties().remove( CLOCK );
		else
			System.getProperties().put( CLOCK, clock );
	}

	private static LocalDateTime now()
	{
		Object clock = System.getProperties().get( CLOCK );
		Instant instant = clock instanceof Clock ? ((Clock) clock).instant() : Instant.now();
		return LocalDateTime.ofInstant( instant, ZoneId.systemDefault() ).truncatedTo( ChronoUnit.SECONDS );
	}

	// ----- data -----

	private void load() throws IOException
	{
		JsonObject data = resource( "stations.json" ).getAsJsonObject();
		for (JsonElement day : data.getAsJsonArray( "Holidays" ))
			holidays.add( day.getAsString() );
		JsonObject schedules = data.getAsJsonObject( "Schedules" );
		for (JsonElement element : data.getAsJsonArray( "Stations" ))
		{
			JsonObject o = element.getAsJsonObject();
			Station s = new Station();
			s.ouid = o.get( "Ouid" ).getAsString();
			s.name = o.get( "Name" ).getAsString();
			s.vendor = o.has( "Vendor" ) ? o.get( "Vendor" ).getAsString() : null;
			s.street = o.get( "Street" ).getAsString();
			s.postalCode = o.get( "PostalCode" ).getAsString();
			s.city = o.get( "City" ).getAsString();
			s.at = new double[] { o.get( "Lat" ).getAsDouble(), o.get( "Lng" ).getAsDouble() };
			for (JsonElement h : schedules.getAsJsonArray( o.get( "Schedule" ).getAsString() ))
			{
				JsonArray a = h.getAsJsonArray();
				int end = LocalTime.parse( a.get( 2 ).getAsString() ).toSecondOfDay();
				s.hours.add( new int[] { a.get( 0 ).getAsInt(), LocalTime.parse( a.get( 1 ).getAsString() ).toSecondOfDay(), end == 0 ? 86400 : end } );
			}
			if (o.has( "Overrides" ))
				s.overrides = o.getAsJsonArray( "Overrides" );
			for (Map.Entry<String, JsonElement> fuel : o.getAsJsonObject( "History" ).entrySet())
			{
				double[][] entries = gson.fromJson( fuel.getValue(), double[][].class );
				Arrays.sort( entries, Comparator.comparingDouble( (double[] e) -> -e[0] ) );
				s.history.put( fuel.getKey(), entries );
			}
			stations.add( s );
		}
		for (JsonElement element : resource( "places.json" ).getAsJsonArray())
		{
			JsonArray a = element.getAsJsonArray();
			places.add( new Place( a.get( 0 ).getAsString(), a.get( 1 ).getAsString(), a.get( 2 ).getAsString(), new double[] { a.get( 3 ).getAsDouble(), a.get( 4 ).getAsDouble() } ) );
		}
	}

	private static JsonElement resource( String name ) throws IOException
	{
		try (InputStream in = FuelApiStubServer.class.getResourceAsStream( name ))
		{
			if (in == null)
				throw new IOException( "missing resource stubserver/" + name );
			return new JsonParser().parse( new InputStreamReader( in, UTF_8 ) );
		}
	}

	private static SSLContext sslContext() throws Exception
	{
		String path = System.getProperty( "javax.net.ssl.trustStore" );
		if (path == null)
			throw new IllegalStateException( "set -Djavax.net.ssl.trustStore to the PKCS12 store holding the stub's key pair" );
		char[] password = System.getProperty( "javax.net.ssl.trustStorePassword", "changeit" ).toCharArray();
		KeyStore store = KeyStore.getInstance( "PKCS12" );
		try (InputStream in = new FileInputStream( path ))
		{
			store.load( in, password );
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		keys.init( store, password );
		// The first TLS provider: the JDK's, or Conscrypt where Robolectric has put it first (the JDK
		// engine then fails, as it takes its curves and ciphers from Conscrypt).
		SSLContext context = SSLContext.getInstance( "TLS" );
		context.init( keys.getKeyManagers(), null, null );
		return context;
	}

	// ----- HTTP -----

	private void handle( HttpExchange exchange ) throws IOException
	{
		Reply reply;
		try
		{
			String body = new String( exchange.getRequestBody().readAllBytes(), UTF_8 );
			reply = route( exchange.getRequestMethod(), exchange.getRequestURI(), body );
		}
		catch (HttpError e)
		{
			reply = error( e.status, e.getMessage() );
		}
		catch (JsonParseException | IllegalArgumentException | IllegalStateException | ClassCastException | UnsupportedOperationException e)
		{
			reply = error( 400, "malformed request: " + e );
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			reply = error( 500, e.toString() );
		}
		exchange.getResponseHeaders().set( "Content-Type", reply.type );
		if (exchange.getRequestMethod().equals( "HEAD" ))
		{
			exchange.getResponseHeaders().set( "Content-Length", String.valueOf( reply.body.length ) );
			exchange.sendResponseHeaders( reply.status, -1 );
		}
		else
		{
			exchange.sendResponseHeaders( reply.status, reply.body.length == 0 ? -1 : reply.body.length );
			exchange.getResponseBody().write( reply.body );
		}
		exchange.close();
	}

	private static Reply error( int status, String message )
	{
		JsonObject o = new JsonObject();
		o.addProperty( "Message", message );
		return new Reply( status, JSON, gson.toJson( o ).getBytes( UTF_8 ) );
	}

	private Reply route( String method, URI uri, String body ) throws IOException
	{
		List<String> path = new ArrayList<>();
		for (String segment : uri.getRawPath().split( "/" ))
			if (!segment.isEmpty())
				path.add( URLDecoder.decode( segment.replace( "+", "%2B" ), UTF_8 ) );
		Map<String, String> q = query( uri.getRawQuery() );
		if (match( path, "api", "v1", "metadata", "price", "stats" ) && is( method, "GET" ))
			return payload( stats() );
		if (match( path, "api", "v1", "metadata", "price", "history", null, null, null ) && is( method, "GET" ))
			return payload( history( path.get( 5 ), fuel( path.get( 6 ) ), Integer.parseInt( path.get( 7 ) ) ) );
		if (match( path, "api", "v1", "favorites", null, null ) && is( method, "POST" ))
			return payload( favorites( fuel( path.get( 4 ) ), body ) );
		if (match( path, "api", "v1", "favorites", null ) && is( method, "POST" ))
			return payload( saveFavorites( path.get( 3 ), body ) );
		if (match( path, "api", "v1", "vendors" ) && is( method, "GET" ))
			return payload( vendors() );
		if (match( path, "api", "v1", "stations", "nearest", null, null, null ) && is( method, "GET" ))
			return payload( nearest( point( path.get( 4 ), " " ), fuel( path.get( 5 ) ), Integer.parseInt( path.get( 6 ) ), q.get( "vendor" ) ) );
		if (match( path, "api", "v1", "stations", "window", null, null, null, null ) && is( method, "GET" ))
			return payload( window( point( path.get( 4 ), " " ), point( path.get( 5 ), " " ), fuel( path.get( 6 ) ), Integer.parseInt( path.get( 7 ) ), q.get( "vendor" ) ) );
		if (match( path, "api", "v1", "stations", "route" ) && is( method, "POST" ))
			return payload( alongRoute( object( body ) ) );
		if (match( path, "GooglePlacesHandler.ashx" ) && is( method, "GET" ))
			return route( method, URI.create( required( q, "url" ) ), "" );
		if (match( path, "maps", "api", "place", "autocomplete", "json" ) && is( method, "GET" ))
			return json( autocomplete( q ) );
		if (match( path, "maps", "api", "place", "details", "json" ) && is( method, "GET" ))
			return json( details( required( q, "placeid" ) ) );
		if (match( path, "maps", "api", "directions", "json" ) && is( method, "GET" ))
			return json( directions( q ) );
		if (match( path, "maps", "api", "streetview" ) && is( method, "GET" ))
			return streetView( q );
		throw new HttpError( 404, "no such resource: " + uri.getRawPath() );
	}

	private static boolean match( List<String> path, String... pattern )
	{
		if (path.size() != pattern.length)
			return false;
		for (int i = 0; i < pattern.length; i++)
			if (pattern[i] != null && !pattern[i].equals( path.get( i ) ))
				return false;
		return true;
	}

	/** HEAD goes with GET. */
	private static boolean is( String method, String wanted )
	{
		return method.equals( wanted ) || wanted.equals( "GET" ) && method.equals( "HEAD" );
	}

	private static Map<String, String> query( String raw )
	{
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split( "&" ))
			{
				int eq = pair.indexOf( '=' );
				if (!pair.isEmpty())
					map.put( URLDecoder.decode( eq < 0 ? pair : pair.substring( 0, eq ), UTF_8 ), eq < 0 ? "" : URLDecoder.decode( pair.substring( eq + 1 ), UTF_8 ) );
			}
		return map;
	}

	private static String required( Map<String, String> q, String name )
	{
		String value = q.get( name );
		// Google's web services answer a missing parameter with HTTP 200 and the status
		// INVALID_REQUEST; here every route answers it with HTTP 400 and a Message object.
		if (value == null || value.isEmpty())
			throw new HttpError( 400, "missing parameter " + name );
		return value;
	}

	private static String fuel( String name )
	{
		if (!FUEL_TYPES.contains( name ))
			throw new HttpError( 400, "unknown fuel type " + name );
		return name;
	}

	/** "lat lng" (path) or "lat,lng" (Google query). */
	private static double[] point( String text, String separator )
	{
		String[] parts = text.trim().split( separator );
		return new double[] { Double.parseDouble( parts[0] ), Double.parseDouble( parts[1] ) };
	}

	private static JsonObject object( String body )
	{
		JsonElement element = new JsonParser().parse( body );
		if (!element.isJsonObject())
			throw new HttpError( 400, "JSON object expected" );
		return element.getAsJsonObject();
	}

	private static JsonElement member( JsonObject o, String name )
	{
		JsonElement element = o.get( name );
		if (element == null || element.isJsonNull())
			throw new HttpError( 400, "missing " + name );
		return element;
	}

	private static Reply payload( JsonElement element )
	{
		JsonObject o = new JsonObject();
		o.add( "Payload", element );
		return json( o );
	}

	private static Reply json( JsonElement element )
	{
		return new Reply( 200, JSON, gson.toJson( element ).getBytes( UTF_8 ) );
	}

	// ----- fuel API -----

	private JsonArray stats()
	{
		JsonArray result = new JsonArray();
		for (String fuel : FUEL_TYPES)
		{
			DoubleSummaryStatistics prices = stations.stream().filter( s -> s.history.containsKey( fuel ) ).mapToDouble( s -> current( s, fuel )[1] ).summaryStatistics();
			JsonObject o = new JsonObject(), type = new JsonObject();
			type.addProperty( "Name", fuel );
			o.add( "FuelType", type );
			o.addProperty( "Min", prices.getMin() );
			o.addProperty( "Max", prices.getMax() );
			o.addProperty( "Average", Math.round( prices.getAverage() * 1000 ) / 1000.0 );
			result.add( o );
		}
		return result;
	}

	private JsonArray history( String ouid, String fuel, int days )
	{
		Station s = stations.stream().filter( x -> x.ouid.equals( ouid ) ).findFirst().orElseThrow( () -> new HttpError( 404, "unknown station " + ouid ) );
		JsonArray result = new JsonArray();
		LocalDateTime now = now();
		for (double[] entry : s.history.getOrDefault( fuel, new double[0][] ))
			if (entry[0] <= days * 24.0)
			{
				JsonObject o = new JsonObject();
				o.addProperty( "Date", DATE_TIME.format( dated( now, entry ) ) );
				o.addProperty( "Price", entry[1] );
				result.add( o );
			}
		return result;
	}

	private JsonArray favorites( String fuel, String body )
	{
		LocalDateTime now = now();
		JsonArray result = new JsonArray();
		Set<String> ids = new LinkedHashSet<>( Arrays.asList( body.trim().split( "\\s*;\\s*" ) ) );
		for (String id : ids)
			for (Station s : stations)
				if (s.ouid.equals( id ) && s.history.containsKey( fuel ))
					result.add( station( s, fuel, now ) );
		return result;
	}

	private JsonObject saveFavorites( String groupId, String body )
	{
		UUID id = UUID.fromString( groupId );
		JsonObject request = object( body );
		List<String> ouids = new ArrayList<>();
		for (JsonElement favorite : member( request, "Favorites" ).getAsJsonArray())
			ouids.add( member( favorite.getAsJsonObject(), "StationOuid" ).getAsString() );
		favoriteGroups.put( id, ouids );
		request.addProperty( "GroupId", id.toString() );
		return request;
	}

	private JsonArray vendors()
	{
		JsonArray result = new JsonArray();
		stations.stream().map( s -> s.vendor ).filter( v -> v != null && !v.isEmpty() ).distinct().sorted().forEach( v ->
		{
			JsonObject o = new JsonObject();
			o.addProperty( "Name", v );
			result.add( o );
		} );
		return result;
	}

	private List<Station> candidates( String fuel, String vendor )
	{
		List<Station> result = new ArrayList<>();
		for (Station s : stations)
			if (s.history.containsKey( fuel ) && (vendor == null || vendor.isEmpty() || vendor.equals( s.vendor )))
				result.add( s );
		return result;
	}

	private JsonArray nearest( double[] at, String fuel, int take, String vendor )
	{
		List<Station> found = candidates( fuel, vendor );
		found.sort( Comparator.comparingDouble( s -> distance( at, s.at ) ) );
		return stations( found.subList( 0, Math.min( take, found.size() ) ), fuel );
	}

	private JsonArray window( double[] a, double[] b, String fuel, int take, String vendor )
	{
		List<Station> found = new ArrayList<>();
		for (Station s : candidates( fuel, vendor ))
			if (s.at[0] >= Math.min( a[0], b[0] ) && s.at[0] <= Math.max( a[0], b[0] ) && s.at[1] >= Math.min( a[1], b[1] ) && s.at[1] <= Math.max( a[1], b[1] ))
				found.add( s );
		found.sort( cheapestOpenFirst( fuel, now() ) );
		return stations( found.subList( 0, Math.min( take, found.size() ) ), fuel );
	}

	/** Stations within MaxDistance metres of the joined WayPoints polylines: the TakeCount cheapest (open first), in route order. */
	private JsonArray alongRoute( JsonObject body )
	{
		String vendor = body.has( "VendorName" ) && !body.get( "VendorName" ).isJsonNull() ? body.get( "VendorName" ).getAsString() : null;
		String fuel = fuel( member( body, "FuelTypeName" ).getAsString() );
		int take = Integer.parseInt( member( body, "TakeCount" ).getAsString() );
		double maxDistance = Double.parseDouble( member( body, "MaxDistance" ).getAsString() );
		List<double[]> line = new ArrayList<>();
		for (JsonElement wayPoints : member( body, "WayPoints" ).getAsJsonArray())
			line.addAll( decode( wayPoints.getAsString() ) );
		Map<Station, Double> position = new HashMap<>();
		for (Station s : candidates( fuel, vendor ))
		{
			double best = Double.POSITIVE_INFINITY, along = 0, travelled = 0;
			for (int i = 0; i + 1 < line.size() || i == 0 && line.size() == 1; i++)
			{
				double[] a = line.get( i ), b = line.get( Math.min( i + 1, line.size() - 1 ) );
				// Flat projection around the station, in metres.
				double k = Math.toRadians( 1 ) * EARTH_RADIUS, cos = Math.cos( Math.toRadians( s.at[0] ) );
				double ax = (a[1] - s.at[1]) * cos * k, ay = (a[0] - s.at[0]) * k, dx = (b[1] - a[1]) * cos * k, dy = (b[0] - a[0]) * k;
				double length2 = dx * dx + dy * dy, t = length2 == 0 ? 0 : Math.max( 0, Math.min( 1, -(ax * dx + ay * dy) / length2 ) );
				double d = Math.hypot( ax + t * dx, ay + t * dy );
				if (d < best)
				{
					best = d;
					along = travelled + t * Math.sqrt( length2 );
				}
				travelled += Math.sqrt( length2 );
			}
			if (best <= maxDistance)
				position.put( s, along );
		}
		List<Station> found = new ArrayList<>( position.keySet() );
		found.sort( cheapestOpenFirst( fuel, now() ) );
		found = new ArrayList<>( found.subList( 0, Math.min( take, found.size() ) ) );
		found.sort( Comparator.comparingDouble( position::get ) );
		return stations( found, fuel );
	}

	private Comparator<Station> cheapestOpenFirst( String fuel, LocalDateTime now )
	{
		return Comparator.comparing( (Station s) -> !isOpen( s, spans( s, now ), now ) ).thenComparingDouble( s -> current( s, fuel )[1] ).thenComparing( s -> s.ouid );
	}

	private JsonArray stations( List<Station> found, String fuel )
	{
		LocalDateTime now = now();
		JsonArray result = new JsonArray();
		for (Station s : found)
			result.add( station( s, fuel, now ) );
		return result;
	}

	/** One station in the shape StationAdapter reads, with the price of the given fuel type. */
	private JsonObject station( Station s, String fuel, LocalDateTime now )
	{
		JsonObject o = new JsonObject(), coordinates = new JsonObject(), address = new JsonObject(), price = new JsonObject(), openings = new JsonObject();
		o.addProperty( "Ouid", s.ouid );
		o.addProperty( "Name", s.name );
		if (s.vendor != null)
			o.addProperty( "Vendor", s.vendor );
		coordinates.addProperty( "Latitude", s.at[0] );
		coordinates.addProperty( "Longitude", s.at[1] );
		o.add( "Coordinates", coordinates );
		address.addProperty( "Street", s.street );
		address.addProperty( "PostalCode", s.postalCode );
		address.addProperty( "City", s.city );
		o.add( "Address", address );
		double[] current = current( s, fuel );
		price.addProperty( "Price", current[1] );
		price.addProperty( "LastUpdate", DATE_TIME.format( dated( now, current ) ) );
		JsonArray prices = new JsonArray();
		prices.add( price );
		o.add( "Prices", prices );
		List<Span> spans = spans( s, now );
		o.addProperty( "IsOpen", isOpen( s, spans, now ) );
		o.addProperty( "ClosesIn", closesIn( s, spans, now ) );
		JsonArray regular = new JsonArray(), holiday = new JsonArray(), overrides = new JsonArray();
		for (int[] h : s.hours)
		{
			JsonObject entry = new JsonObject();
			entry.addProperty( "Day", h[0] );
			entry.addProperty( "Start", TIME.format( LocalTime.ofSecondOfDay( h[1] ) ) );
			entry.addProperty( "End", TIME.format( LocalTime.ofSecondOfDay( h[2] % 86400 ) ) );
			(h[0] == 7 ? holiday : regular).add( entry );
		}
		for (Span span : spans)
		{
			JsonObject entry = new JsonObject();
			entry.addProperty( "IsOpen", span.open );
			entry.addProperty( "Start", DATE_TIME.format( span.start ) );
			entry.addProperty( "End", DATE_TIME.format( span.end ) );
			overrides.add( entry );
		}
		openings.add( "Openings", regular );
		openings.add( "PublicHoliday", holiday );
		openings.add( "Overrides", overrides );
		o.add( "FullOpenings", openings );
		return o;
	}

	private static double[] current( Station s, String fuel )
	{
		double[][] entries = s.history.get( fuel );
		return entries[entries.length - 1];
	}

	private static LocalDateTime dated( LocalDateTime now, double[] entry )
	{
		return now.truncatedTo( ChronoUnit.MINUTES ).minusMinutes( Math.round( entry[0] * 60 ) );
	}

	/** The overrides of the data, which count days from today. */
	private static List<Span> spans( Station s, LocalDateTime now )
	{
		List<Span> spans = new ArrayList<>();
		for (JsonElement element : s.overrides)
		{
			JsonObject o = element.getAsJsonObject();
			LocalDateTime start = now.toLocalDate().plusDays( o.get( "InDays" ).getAsInt() ).atTime( LocalTime.parse( o.get( "Start" ).getAsString() ) );
			spans.add( new Span( o.get( "IsOpen" ).getAsBoolean(), start, start.plusMinutes( Math.round( o.get( "Hours" ).getAsDouble() * 60 ) ) ) );
		}
		return spans;
	}

	/** An override in force wins; on a public holiday the Day 7 hours apply when the station has any. */
	private boolean isOpen( Station s, List<Span> spans, LocalDateTime t )
	{
		for (Span span : spans)
			if (span.start.isBefore( t ) && span.end.isAfter( t ))
				return span.open;
		boolean holiday = holidays.contains( String.format( "%02d-%02d", t.getMonthValue(), t.getDayOfMonth() ) ) && s.hours.stream().anyMatch( h -> h[0] == 7 );
		int day = holiday ? 7 : t.getDayOfWeek().getValue() % 7, second = t.toLocalTime().toSecondOfDay();
		for (int[] h : s.hours)
			if (h[0] == day && h[1] <= second && second < h[2])
				return true;
		return false;
	}

	/** Minutes until the station closes; -1 when closed or open round the clock (no closing within a week). */
	private long closesIn( Station s, List<Span> spans, LocalDateTime now )
	{
		if (!isOpen( s, spans, now ))
			return -1;
		TreeSet<LocalDateTime> changes = new TreeSet<>();
		for (int d = -1; d <= 8; d++)
		{
			LocalDateTime midnight = now.toLocalDate().plusDays( d ).atStartOfDay();
			changes.add( midnight );
			for (int[] h : s.hours)
			{
				changes.add( midnight.plusSeconds( h[1] ) );
				changes.add( midnight.plusSeconds( h[2] ) );
			}
		}
		for (Span span : spans)
		{
			changes.add( span.start );
			changes.add( span.end );
		}
		for (LocalDateTime change : changes.tailSet( now, false ))
			if (!isOpen( s, spans, change.plusSeconds( 1 ) ))
				return (Duration.between( now, change ).getSeconds() + 59) / 60;
		return -1;
	}

	// ----- Google -----

	private JsonObject autocomplete( Map<String, String> q )
	{
		List<String> words = words( required( q, "input" ) );
		// Google's autocomplete uses location only to bias its matches; here it sorts them by
		// distance. Only input and location are read, so language, components and key are ignored.
		double[] location = q.containsKey( "location" ) ? point( q.get( "location" ), "," ) : null;
		List<Place> found = new ArrayList<>();
		for (Place place : places)
			if (!words.isEmpty() && words.stream().allMatch( w -> words( place.name + " " + place.city ).stream().anyMatch( x -> x.startsWith( w ) ) ))
				found.add( place );
		if (location != null)
			found.sort( Comparator.comparingDouble( place -> distance( location, place.at ) ) );
		JsonArray predictions = new JsonArray();
		for (Place place : found.subList( 0, Math.min( 5, found.size() ) ))
		{
			List<String> parts = new ArrayList<>( Arrays.asList( place.name, place.city, "Deutschland" ) );
			if (place.name.equals( place.city ))
				parts.remove( 1 );
			JsonArray terms = new JsonArray();
			int offset = 0;
			for (String part : parts)
			{
				JsonObject term = new JsonObject();
				term.addProperty( "offset", offset );
				term.addProperty( "value", part );
				terms.add( term );
				offset += part.length() + 2;
			}
			// Each prediction has only description, place_id, terms and types, unlike Google's,
			// which also carry matched_substrings and structured_formatting.
			JsonObject prediction = new JsonObject();
			prediction.addProperty( "description", String.join( ", ", parts ) );
			prediction.addProperty( "place_id", place.id );
			prediction.add( "terms", terms );
			prediction.add( "types", gson.toJsonTree( new String[] { "geocode" } ) );
			predictions.add( prediction );
		}
		JsonObject result = new JsonObject();
		result.addProperty( "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK" );
		result.add( "predictions", predictions );
		return result;
	}

	/** Lower-case words with umlauts folded, so "München", "Muenchen" and "munchen" match alike. */
	private static List<String> words( String text )
	{
		String folded = text.toLowerCase( Locale.GERMAN ).replace( "ß", "ss" ).replace( "ä", "a" ).replace( "ö", "o" ).replace( "ü", "u" ).replace( "ae", "a" ).replace( "oe", "o" ).replace( "ue", "u" );
		List<String> words = new ArrayList<>( Arrays.asList( folded.split( "[^\\p{L}\\p{N}]+" ) ) );
		words.removeIf( String::isEmpty );
		return words;
	}

	private JsonObject details( String placeId )
	{
		JsonObject result = new JsonObject();
		for (Place place : places)
			if (place.id.equals( placeId ))
			{
				// Only place_id, name, formatted_address and geometry.location are given, whatever
				// fields are asked for, and the address always ends in Deutschland.
				JsonObject detail = new JsonObject(), geometry = new JsonObject();
				detail.addProperty( "place_id", place.id );
				detail.addProperty( "name", place.name );
				detail.addProperty( "formatted_address", address( place ) + ", Deutschland" );
				geometry.add( "location", latLng( place.at ) );
				detail.add( "geometry", geometry );
				result.addProperty( "status", "OK" );
				result.add( "result", detail );
				return result;
			}
		result.addProperty( "status", "NOT_FOUND" );
		return result;
	}

	private static String address( Place place )
	{
		return place.name.equals( place.city ) ? place.city : place.name + ", " + place.city;
	}

	private Place nearestPlace( double[] at )
	{
		return places.stream().min( Comparator.comparingDouble( place -> distance( at, place.at ) ) ).orElse( null );
	}

	/** Routes along the great circle, and with alternatives a second one through a point off to the side by 15 % of the distance. */
	private JsonObject directions( Map<String, String> q )
	{
		// Only origin, destination and alternatives are read, so mode, language, waypoints and key
		// are ignored; both ends must be "lat,lng" pairs, whereas Google also accepts addresses
		// and place IDs.
		double[] from = point( required( q, "origin" ), "," ), to = point( required( q, "destination" ), "," );
		double d = distance( from, to );
		JsonArray routes = new JsonArray();
		if (d >= 1)
		{
			routes.add( route( from, to ) );
			if ("true".equals( q.get( "alternatives" ) ) && d > 2000)
			{
				double[] middle = interpolate( from, to, 0.5 );
				double cos = Math.cos( Math.toRadians( middle[0] ) ), east = (to[1] - from[1]) * cos, north = to[0] - from[0];
				double degrees = 0.15 * d / (Math.toRadians( 1 ) * EARTH_RADIUS), length = Math.hypot( east, north );
				// The second route bends to the left of travel by 15 % of the distance: from 0,0
				// to 0,0.1 (about 11.1 km) the detour point is 0.015,0.05, north of the midpoint.
				// Google's alternatives follow other roads instead, and there may be more than
				// two.
				routes.add( route( from, new double[] { middle[0] + east / length * degrees, middle[1] - north / length * degrees / cos }, to ) );
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty( "status", routes.size() == 0 ? "ZERO_RESULTS" : "OK" );
		result.add( "routes", routes );
		return result;
	}

	private JsonObject route( double[]... via )
	{
		List<double[]> points = new ArrayList<>();
		points.add( round( via[0] ) );
		for (int i = 1; i < via.length; i++)
		{
			// The line follows the great circle, not roads, with a point about every kilometre:
			// 11.1 km gives 12 segments. Points are rounded to 1e-5 degrees, so their encoding
			// decodes to the same values.
			int n = (int) Math.max( 1, Math.ceil( distance( via[i - 1], via[i] ) / 1000 ) );
			for (int k = 1; k <= n; k++)
				points.add( round( interpolate( via[i - 1], via[i], (double) k / n ) ) );
		}
		JsonArray steps = new JsonArray();
		double total = 0, stepLength = 0;
		double[] northeast = points.get( 0 ).clone(), southwest = points.get( 0 ).clone();
		for (int i = 1, first = 0; i < points.size(); i++)
		{
			double d = distance( points.get( i - 1 ), points.get( i ) );
			total += d;
			stepLength += d;
			for (int c = 0; c < 2; c++)
			{
				northeast[c] = Math.max( northeast[c], points.get( i )[c] );
				southwest[c] = Math.min( southwest[c], points.get( i )[c] );
			}
			// Steps are cut about every 10 km of line, not at turns, and carry only distance,
			// duration and polyline, unlike Google's, which also give instructions and locations.
			if (stepLength >= 10000 || i == points.size() - 1)
			{
				JsonObject step = measured( stepLength ), polyline = new JsonObject();
				polyline.addProperty( "points", encode( points.subList( first, i + 1 ) ) );
				step.add( "polyline", polyline );
				steps.add( step );
				first = i;
				stepLength = 0;
			}
		}
		double[] start = points.get( 0 ), end = points.get( points.size() - 1 );
		JsonObject leg = measured( total ), bounds = new JsonObject(), overview = new JsonObject(), route = new JsonObject();
		leg.addProperty( "start_address", describe( start ) );
		leg.addProperty( "end_address", describe( end ) );
		leg.add( "start_location", latLng( start ) );
		leg.add( "end_location", latLng( end ) );
		leg.add( "steps", steps );
		bounds.add( "northeast", latLng( northeast ) );
		bounds.add( "southwest", latLng( southwest ) );
		overview.addProperty( "points", encode( points ) );
		JsonArray legs = new JsonArray();
		legs.add( leg );
		// The summary is the name of the place nearest the middle point, where Google names the
		// main roads of the route.
		route.addProperty( "summary", nearestPlace( points.get( points.size() / 2 ) ).name );
		route.add( "legs", legs );
		route.add( "bounds", bounds );
		route.add( "overview_polyline", overview );
		return route;
	}

	/** Distance and duration objects with German texts ("850 m", "12,3 km", "1 Std. 5 Min."). */
	private static JsonObject measured( double metres )
	{
		JsonObject o = new JsonObject(), distance = new JsonObject(), duration = new JsonObject();
		// Duration assumes a constant 80 km/h, unlike Google's, which depends on roads and
		// traffic: 12300 m gives 554 s, 9 minutes, "12,3 km" and "9 Min.".
		long m = Math.round( metres ), seconds = Math.round( metres / SPEED ), minutes = Math.max( 1, Math.round( seconds / 60.0 ) );
		// The texts are German whatever language is asked for.
		distance.addProperty( "text", m < 1000 ? m + " m" : m < 100000 ? String.format( Locale.GERMANY, "%.1f km", m / 1000.0 ) : Math.round( m / 1000.0 ) + " km" );
		distance.addProperty( "value", m );
		duration.addProperty( "text", minutes < 60 ? minutes + " Min." : minutes / 60 + " Std." + (minutes % 60 == 0 ? "" : " " + minutes % 60 + " Min.") );
		duration.addProperty( "value", seconds );
		o.add( "distance", distance );
		o.add( "duration", duration );
		return o;
	}

	/** "name, city" of a place within 2 km, else the coordinates. */
	private String describe( double[] at )
	{
		Place place = nearestPlace( at );
		return place != null && distance( at, place.at ) <= 2000 ? address( place ) : String.format( Locale.ENGLISH, "%.6f,%.6f", at[0], at[1] );
	}

	/** A PNG with Content-Length over 10000 bytes within 100 m of a station, else a small grey "no imagery" one. */
	private Reply streetView( Map<String, String> q ) throws IOException
	{
		double[] at = point( required( q, "location" ), "," );
		// A missing size falls back to 640x200 and a size of any extent is drawn, where Google
		// requires size and limits each side to 640 pixels.
		String[] size = q.getOrDefault( "size", "640x200" ).split( "x" );
		int width = Integer.parseInt( size[0] ), height = Integer.parseInt( size[1] );
		boolean imagery = stations.stream().anyMatch( s -> distance( at, s.at ) <= 100 );
		Random random = new Random( Double.hashCode( at[0] ) * 31L + Double.hashCode( at[1] ) );
		BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
			{
				// Sky above, road below, and noise, so the picture does not compress away.
				int base = !imagery ? 0xE4E3DF : y < height / 2 ? 0x87B5E0 : 0x6E6E6E, noise = imagery ? random.nextInt( 25 ) - 12 : 0;
				image.setRGB( x, y, base + noise * 0x010101 );
			}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is PNG, where Google's Street View images are JPEG.
		ImageIO.write( image, "png", png );
		return new Reply( 200, "image/png", png.toByteArray() );
	}

	// ----- geometry -----

	private static JsonObject latLng( double[] at )
	{
		JsonObject o = new JsonObject();
		o.addProperty( "lat", at[0] );
		o.addProperty( "lng", at[1] );
		return o;
	}

	private static double[] round( double[] at )
	{
		return new double[] { Math.round( at[0] * 1e5 ) / 1e5, Math.round( at[1] * 1e5 ) / 1e5 };
	}

	/** Haversine distance in metres. */
	private static double distance( double[] a, double[] b )
	{
		double dLat = Math.toRadians( b[0] - a[0] ), dLng = Math.toRadians( b[1] - a[1] );
		double h = Math.pow( Math.sin( dLat / 2 ), 2 ) + Math.cos( Math.toRadians( a[0] ) ) * Math.cos( Math.toRadians( b[0] ) ) * Math.pow( Math.sin( dLng / 2 ), 2 );
		return 2 * EARTH_RADIUS * Math.asin( Math.min( 1, Math.sqrt( h ) ) );
	}

	/** The point at fraction f of the great circle from a to b. */
	private static double[] interpolate( double[] a, double[] b, double f )
	{
		double angle = distance( a, b ) / EARTH_RADIUS;
		if (angle < 1e-9)
			return a.clone();
		double lat1 = Math.toRadians( a[0] ), lng1 = Math.toRadians( a[1] ), lat2 = Math.toRadians( b[0] ), lng2 = Math.toRadians( b[1] );
		double wa = Math.sin( (1 - f) * angle ) / Math.sin( angle ), wb = Math.sin( f * angle ) / Math.sin( angle );
		double x = wa * Math.cos( lat1 ) * Math.cos( lng1 ) + wb * Math.cos( lat2 ) * Math.cos( lng2 );
		double y = wa * Math.cos( lat1 ) * Math.sin( lng1 ) + wb * Math.cos( lat2 ) * Math.sin( lng2 );
		double z = wa * Math.sin( lat1 ) + wb * Math.sin( lat2 );
		return new double[] { Math.toDegrees( Math.atan2( z, Math.hypot( x, y ) ) ), Math.toDegrees( Math.atan2( y, x ) ) };
	}

	/** Google's encoded polyline at 1e-5 degrees. */
	private static String encode( List<double[]> points )
	{
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points)
		{
			long lat = Math.round( p[0] * 1e5 ), lng = Math.round( p[1] * 1e5 );
			for (long delta : new long[] { lat - lastLat, lng - lastLng })
			{
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				for (; v >= 0x20; v >>= 5)
					out.append( (char) ((0x20 | (v & 0x1F)) + 63) );
				out.append( (char) (v + 63) );
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}

	private static List<double[]> decode( String encoded )
	{
		List<double[]> points = new ArrayList<>();
		long[] value = new long[2];
		int i = 0;
		while (i < encoded.length())
			for (int c = 0; c < 2; c++)
			{
				long result = 0;
				int shift = 0, b;
				do
				{
					b = encoded.charAt( i++ ) - 63;
					result |= (long) (b & 0x1F) << shift;
					shift += 5;
				}
				while (b >= 0x20);
				value[c] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
				if (c == 1)
					points.add( new double[] { value[0] / 1e5, value[1] / 1e5 } );
			}
		return points;
	}

}
