// Stand-in for support-v4's FileProvider (not in the r7 jar): serves the files under the app's
// getFilesDir() read-only as content://<authority>/files/<relative path>, so another app (the
// mail app) can read them through a granted URI. Needs no paths meta-data: the root is fixed.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Turns files under getFilesDir() into content URIs with a fixed files segment and a URI-encoded
 * relative path, and maps URIs back through canonical paths that must stay inside that root.
 * Unlike the support library's FileProvider, which reads its roots from FILE_PROVIDER_PATHS
 * meta-data and refuses a provider that is exported or does not grant URI permissions, this stub
 * has one fixed root and checks neither.
 */
public class FileProvider extends ContentProvider
{
	private static final String ROOT_NAME = "files";

	public static Uri getUriForFile( Context context, String authority, File file )
	{
		final String root = canonical( context.getFilesDir() ).getPath();
		final String path = canonical( file ).getPath();
		if ( !path.startsWith( root + File.separator ) )
			throw new IllegalArgumentException( "Failed to find configured root that contains " + path );
		return new Uri.Builder().scheme( "content" ).authority( authority )
				.encodedPath( "/" + ROOT_NAME + "/" + Uri.encode( path.substring( root.length() + 1 ), "/" ) ).build();
	}

	private static File canonical( File file )
	{
		try
		{
			return file.getCanonicalFile();
		}
		catch ( IOException e )
		{
			throw new IllegalArgumentException( "Failed to resolve canonical path for " + file, e );
		}
	}

	private File getFileForUri( Uri uri )
	{
		final String path = uri.getPath();
		final String prefix = "/" + ROOT_NAME + "/";
		if ( path == null || !path.startsWith( prefix ) )
			throw new IllegalArgumentException( "Unable to find configured root for " + uri );
		final File root = canonical( getContext().getFilesDir() );
		final File file = canonical( new File( root, path.substring( prefix.length() ) ) );
		if ( !file.getPath().startsWith( root.getPath() + File.separator ) )
			throw new SecurityException( "Resolved path jumped beyond configured root" );
		return file;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/** Display name and size, the columns a receiving app asks for. */
	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		final File file = getFileForUri( uri );
		if ( projection == null )
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

		final String[] columns = new String[projection.length];
		final Object[] values = new Object[projection.length];
		int count = 0;
		for ( String column : projection )
		{
			if ( OpenableColumns.DISPLAY_NAME.equals( column ) )
			{
				columns[count] = column;
				values[count++] = file.getName();
			}
			else if ( OpenableColumns.SIZE.equals( column ) )
			{
				columns[count] = column;
				values[count++] = file.length();
			}
		}

		final MatrixCursor cursor = new MatrixCursor( Arrays.copyOf( columns, count ), 1 );
		cursor.addRow( Arrays.copyOf( values, count ) );
		return cursor;
	}

	/** The MIME type from the file's extension, e.g. image/png. */
	@Override
	public String getType( Uri uri )
	{
		final String name = getFileForUri( uri ).getName();
		final int dot = name.lastIndexOf( '.' );
		if ( dot >= 0 )
		{
			final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension( name.substring( dot + 1 ).toLowerCase() );
			if ( mime != null )
				return mime;
		}
		return "application/octet-stream";
	}

	/** Read-only. */
	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException
	{
		// Only mode r opens a file here, while the support library's FileProvider also opens files
		// for writing.
		if ( !"r".equals( mode ) )
			throw new FileNotFoundException( "Files are served read-only, not in mode " + mode );
		return ParcelFileDescriptor.open( getFileForUri( uri ), ParcelFileDescriptor.MODE_READ_ONLY );
	}

	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		throw new UnsupportedOperationException( "No external inserts" );
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		throw new UnsupportedOperationException( "No external updates" );
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		// The support library's FileProvider deletes the file and returns 1 or 0, whereas this
		// stub always throws.
		throw new UnsupportedOperationException( "No external deletes" );
	}
}
