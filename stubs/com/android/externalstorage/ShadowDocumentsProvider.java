/*
 * Robolectric shadow for the storage stand-in: Robolectric's resolver calls DocumentsProvider's
 * five-argument query, which throws on Android O and later; this hands it to the Bundle form,
 * as the system's resolver does. Listed under shadows= in robolectric.properties.
 */
package com.android.externalstorage;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
    @RealObject
    private DocumentsProvider mRealProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mRealProvider.query(uri, projection, (Bundle) null, null);
    }
}
