/*
 * Answers media-store queries with two songs backed by real temporary files, for code that reads a
 * song's title, path, artist, duration and size. write() must have run before query, since query
 * reads the static file array it fills. query builds each row column by column in the order the
 * caller asked for. The write methods change nothing.
 */
package cc.miterio.wioi.yun;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's part: the phone's media store ("media"), holding two songs that are real files in a temporary
 * folder, as GetMusicData reads them (title, path, artist, duration, size).
 */
public class PhoneSongs extends ContentProvider {
	static final String[] TITLES = { "Lullaby", "Sea Song" };
	/**
	 * Null until write() runs, and then shared by every instance of the provider.
	 */
	static File[] files;

	/** Writes the songs' files (once per test run). */
	static synchronized void write() throws IOException {
		// Guards against a second call, so later calls reuse the files already written.
		if (files == null) {
			File dir = Files.createTempDirectory("phone-music").toFile();
			files = new File[TITLES.length];
			for (int i = 0; i < TITLES.length; i++) {
				files[i] = new File(dir, TITLES[i].toLowerCase().replace(' ', '-') + ".mp3");
				// Zero-filled files of 65536 and 65537 bytes, so each song reports its own length.
				Files.write(files[i].toPath(), new byte[64 * 1024 + i]);
			}
			// Files are registered for deletion after their directory, so on exit they go first
			// and the directory can then be removed.
			dir.deleteOnExit();
			for (File f : files) {
				f.deleteOnExit();
			}
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < files.length; i++) {
			Object[] row = new Object[projection.length];
			for (int p = 0; p < projection.length; p++) {
				String col = projection[p];
				// Title, data and artist get their values; any other column, such as duration or
				// size, gets the file's length in bytes.
				row[p] = col.equals(MediaStore.Audio.Media.TITLE) ? TITLES[i]
						: col.equals(MediaStore.Audio.Media.DATA) ? files[i].getAbsolutePath()
						: col.equals(MediaStore.Audio.Media.ARTIST) ? "Phone" : (Object) files[i].length();
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// A single MIME type is returned for any uri.
		return "audio/mpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
