/*
 * Writes a red PNG through the attachment encryption stream to an attachment URI, as the sync
 * would, then reads it back through the email provider in two ways. The raw URI must give back
 * exactly the encrypted file on disk, while the thumbnail URI must yield the decrypted image
 * scaled to 62 by 62.
 */
package com.zalrenex.maas360.email.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppContext;
import unnamed.AttachmentUtils;
import unnamed.CipherConfig;
import unnamed.KeyManager;
import unnamed.KeystoreHolder;
import unnamed.KeyScope;
import unnamed.OutputStreamBase;
import unnamed.ReadyApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentProviderTest {

    @Test
    public void aDownloadedImageStaysEncryptedAndItsThumbnailIsTheImage() throws Exception {
        AppContext context = (AppContext) RuntimeEnvironment.getApplication();
        // The key store, as the app opens it at its start.
        context.keystoreHolder = new KeystoreHolder(context);
        ContentResolver resolver = context.getContentResolver();
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 200 by 100 image filled with red, compressed losslessly to PNG.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        // Written as the sync writes an attachment: encrypted, the key kept under the file's URI.
        Uri raw = AttachmentUtils.getAttachmentUri(3, 12);
        // A fresh cipher config, used for the write and saved only after the stream is closed.
        CipherConfig config = KeyManager.createConfig();
        try (OutputStream out = new OutputStreamBase(resolver.openOutputStream(raw), config)) {
            out.write(png.toByteArray());
        }
        KeyManager.saveConfig(raw.toString(), KeyScope.EMAIL, config);

        byte[] stored;
        try (InputStream in = resolver.openInputStream(raw)) {
            stored = IOUtils.toByteArray(in);
        }
        assertArrayEquals(Files.readAllBytes(AttachmentUtils.getAttachmentFile(context, 3, 12).toPath()), stored);
        // A PNG signature contains the ASCII letters PNG; ISO-8859-1 maps each byte to one
        // character, so their absence shows the stored bytes are not the plain image.
        assertFalse(new String(stored, "ISO-8859-1").contains("PNG"));

        Bitmap thumbnail;
        try (InputStream in = resolver.openInputStream(AttachmentUtils.getThumbnailUri(3, 12, 62, 62))) {
            thumbnail = BitmapFactory.decodeStream(in);
        }
        assertEquals(62, thumbnail.getWidth());
        assertEquals(62, thumbnail.getHeight());
        // The source is red in every pixel, so the thumbnail's centre is red only if the image was
        // decrypted and decoded.
        assertEquals(Color.RED, thumbnail.getPixel(31, 31));
    }
}
