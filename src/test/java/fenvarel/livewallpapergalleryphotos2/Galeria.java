package fenvarel.livewallpapergalleryphotos2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The gallery's part: MediaStore's DATA column for a picked image, a path named after its id; an
 * image kept in the cloud ("nube") has its name alone, no file path.
 */
public class Galeria extends ContentProvider {

	static final Uri NUBE = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "nube");

	static String ruta(Uri uri) {
		return "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg";
	}

	@Override
	public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden) {
		MatrixCursor cursor = new MatrixCursor(NUBE.equals(uri) ? new String[] { MediaStore.MediaColumns.DISPLAY_NAME } : proyeccion);
		cursor.addRow(new Object[] { NUBE.equals(uri) ? "nube.jpg" : ruta(uri) });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues valores) {
		return null;
	}

	@Override
	public int delete(Uri uri, String seleccion, String[] argumentos) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
		return 0;
	}
}
