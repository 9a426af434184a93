/*
 * A stand-in for the device's media provider (authority "media"), which Robolectric's host lacks.
 * It does just what the app's image upload asks of it: the "scan_file" call of MediaStore.scanFile
 * and an insert of an image with its DATA column. Each file it is given gets its own row and its
 * own content://media/external/images/media/<id> Uri. Tests register it with
 * Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

	private final List<String> files = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, rowOf(arg));
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return rowOf(values.getAsString(MediaStore.Images.Media.DATA));
	}

	private synchronized Uri rowOf(String path) {
		if (!files.contains(path)) {
			files.add(path);
		}
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(path) + 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always null here, unlike the device's media provider, which answers queries with a
		// cursor of its rows.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
