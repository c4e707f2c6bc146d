/*
 * Builds click listeners for a contact photo that open a photo selection screen.
 * createPhotoClickListener sets the ImageView as the target, decodes the contact's photo data and
 * passes the bitmap to createClickListener. createClickListener returns null while no target is
 * set; otherwise it captures the base class's current photo bytes. On a click, the listener
 * computes the view's on-screen rectangle, builds the intent, caches a non-null bitmap with its
 * bytes under the photo URI, logs the caching, and starts the activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.zalrenex.maas360.android.control.contacts.ui.activities.PhotoSelectionActivity;
import com.zalrenex.maas360.android.control.contacts.ui.model.ContactDetail;

public class PhotoClickHandler extends PhotoHandlerBase {
   /**
    * Inputs are captured when the listener is created, so it keeps the bitmap and bytes it was
    * given even if the handler's target or bytes change later.
    */
   public static final class PhotoClickListener implements View.OnClickListener {
      public final Context context;
      public final ContactDetail contact;
      public final Bitmap photoBitmap;
      public final byte[] photoBytes;
      public final boolean expanded;

      public PhotoClickListener(final Context context, final ContactDetail contact,
         final Bitmap photoBitmap, final byte[] photoBytes, final boolean expanded) {
         this.context = context;
         this.contact = contact;
         this.photoBitmap = photoBitmap;
         this.photoBytes = photoBytes;
         this.expanded = expanded;
      }

      @Override
      public void onClick(View v) {
         final ContactKey contactKey = contact.getContactKey();
         int[] pos = new int[2];
         v.getLocationOnScreen(pos);
         // With the scale fixed at 1.0, adding 0.5f before truncation leaves integer screen
         // coordinates unchanged. For example, a 96x96 view at (20, 300) gives left 20, top 300,
         // right 116 and bottom 396.
         final float scale = 1.0f;
         final Rect rect = new Rect();
         rect.left = (int)((float)pos[0] * scale + 0.5f);
         rect.top = (int)((float)pos[1] * scale + 0.5f);
         rect.right = (int)((float)(pos[0] + v.getWidth()) * scale + 0.5f);
         rect.bottom = (int)((float)(pos[1] + v.getHeight()) * scale + 0.5f);

         // A missing photo URI is passed on as null, and that null is also the cache key used
         // below.
         Uri photoUri = contact.getPhotoUri() != null ? Uri.parse(contact.getPhotoUri()) : null;
         Intent intent = PhotoSelectionActivity.buildIntent(
         this.context, photoUri, this.photoBitmap, this.photoBytes, rect,
         contactKey, contact.isUserProfile(), contact.isDirectoryContact(), this.expanded);
         // Only a non-null bitmap is cached; the bytes may be null and are stored as given.
         if (photoBitmap != null) {
            PhotoCache.get(context).store(photoUri, photoBitmap, photoBytes);
            FileLogger.logInfo("PhotoClickListener",
               "Caching photo bitmap for contact with uri=",
               photoUri == null ? "null" : photoUri.toString(),
               " with values mPhotoBitmap=",
               photoBitmap.toString(),
               ", mPhotoBytes=",
               photoBytes != null ? photoBytes.toString() : "null");
         }
         context.startActivity(intent);
      }
   }

   public PhotoClickHandler() {

   }

   /**
    * Creates onClick listener for a photo click.
    *
    * @param contact Contact detail.
    * @param photoBitmap Photo bitmap.
    * @return OnClickListener.
    */
   public final View.OnClickListener createClickListener(final Context context, ContactDetail contact,
      Bitmap photoBitmap, boolean expanded) {
      // Callers get null while no target view has been set, and they must handle that.
      if (getTarget() == null) {
         return null;
      }
      return new PhotoClickListener(context, contact, photoBitmap, getPhotoBytes(), expanded);
   }

   /**
    * Creates onClick listener for a photo click.
    *
    * @param contact Contact detail.
    * @param photoView PhotoView image view.
    * @return OnClickListener.
    */
   public View.OnClickListener createPhotoClickListener(final Context context,
      ContactDetail contact, ImageView photoView, boolean expanded) {
      // The target must be set first, because createClickListener returns null while it is unset.
      setTarget(photoView);
      return createClickListener(context, contact, decodePhoto(contact.getPhotoData()), expanded);
   }
}
