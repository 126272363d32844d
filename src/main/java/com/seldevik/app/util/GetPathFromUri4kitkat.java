/*
 * Resolves a Uri to a file path by scheme and provider. File Uris give their own path, and
 * document Uris from the external storage, downloads and media providers are mapped through their
 * document id. Other content Uris are queried for the _data column. The result is null when no
 * case applies or the query finds no row.
 */
package com.seldevik.app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Uri 转成文件路径（兼容 4.4 以上的文档 Uri）
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			// For "primary:DCIM/a.jpg", the part after the first colon, DCIM/a.jpg, is joined to
			// the external storage root.
			if ("com.android.externalstorage.documents".equals(authority)) {
				// 例如 "primary:DCIM/a.jpg"
				return Environment.getExternalStorageDirectory() + "/" + docId.split(":", 2)[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Ids that start with raw: already carry the path after the four-character prefix.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 例如 "image:123"
				String[] split = docId.split(":");
				// The part after the colon is the row _id in the external images table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
			}
		}
		// Reached for content Uris that are not documents or that came from another document
		// provider.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
