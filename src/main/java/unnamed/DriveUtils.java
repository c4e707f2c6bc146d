/*
 * Recognizes Google Drive and Docs links, pulls out the file id and resource key, and rebuilds
 * them as direct download URLs. It also picks the export URL, MIME type and file name for the four
 * native Google types, and starts Drive sign-in. isDriveUrl and buildDownloadUrl both depend on
 * extractFileId. A resource key travels either as a query parameter in a built URL or as a request
 * header through addResourceKeyHeader. The three export helpers map document, presentation,
 * spreadsheet and drawing consistently to docx, pptx, xlsx and png, and the class holds no state
 * besides constants.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class DriveUtils {
   public static final String TAG = "aF";
   /**
    * Base for buildDownloadUrl, which appends the id and, when present, the resourcekey query
    * parameters to it.
    */
   public static final Uri DRIVE_DOWNLOAD_URI = Uri.parse("https://drive.google.com/uc?export=openDownload");

   /**
    * Reads the request's headers, sets the header and writes them back. The value has the form
    * "fileId/resourceKey", e.g. id ABC and key K give "ABC/K". A null or empty key leaves the
    * request untouched.
    */
   public static void addResourceKeyHeader(String fileId, String resourceKey, DriveService.FilesApi.RequestBuilder request) {
      if (!TextUtils.isEmpty(resourceKey)) {
         HttpHeaders2 headers = request.getRequestHeaders();
         headers.set("X-Goog-Drive-Resource-Keys", fileId + "/" + resourceKey);
         request.setRequestHeaders(headers);
      }
   }

   /**
    * Returns a URL despite its name. It starts from the plain download URL and, for native
    * document, presentation, spreadsheet or drawing files, replaces it with the export link for
    * docx, pptx, xlsx or png. If the export map lacks that format, the result is null. If there
    * are no export links at all, or the type is something else, the download URL is returned.
    */
   public static String getDownloadMimeType(DriveFile file) {
      String mimeType = file.getMimeType();
      String result = file.getDownloadUrl();
      if (file.getExportLinks() != null) {
         if ("application/vnd.google-apps.document".equals(mimeType)) {
            result = file.getExportLinks().get("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
         } else if ("application/vnd.google-apps.presentation".equals(mimeType)) {
            result = file.getExportLinks().get("application/vnd.openxmlformats-officedocument.presentationml.presentation");
         } else if ("application/vnd.google-apps.spreadsheet".equals(mimeType)) {
            result = file.getExportLinks().get("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
         } else if ("application/vnd.google-apps.drawing".equals(mimeType)) {
            result = file.getExportLinks().get("image/png");
         }
      }

      return result;
   }

   /**
    * Appends the extension matching the export format, e.g. a native document titled "Notes"
    * becomes "Notes.docx". Other types keep the title as is.
    */
   public static String getExportFileName(DriveFile file) {
      String name = file.getTitle();
      String mimeType = file.getMimeType();
      if ("application/vnd.google-apps.document".equals(mimeType)) {
         name = name + ".docx";
      } else if ("application/vnd.google-apps.presentation".equals(mimeType)) {
         name = name + ".pptx";
      } else if ("application/vnd.google-apps.spreadsheet".equals(mimeType)) {
         name = name + ".xlsx";
      } else if ("application/vnd.google-apps.drawing".equals(mimeType)) {
         name = name + ".png";
      }

      return name;
   }

   public static String buildDownloadUrl(String url) {
      if (isDriveUrl(url)) {
         Uri.Builder builder = DRIVE_DOWNLOAD_URI.buildUpon();
         builder.appendQueryParameter("id", extractFileId(url));
         String resourceKey = extractResourceKey(url);
         if (!TextUtils.isEmpty(resourceKey)) {
            builder.appendQueryParameter("resourcekey", resourceKey);
         }

         return builder.build().toString();
      } else {
         return null;
      }
   }

   /**
    * Returns null for empty input, for parse failures, for hosts other than drive.google.com and
    * docs.google.com, and for paths matching none of the patterns below.
    */
   public static String extractFileId(String url) {
      if (TextUtils.isEmpty(url)) {
         FileLogger.logError(TAG, "Google Drive url is null");
         return null;
      } else {
         String fileId = null;

         Uri uri;
         try {
            uri = Uri.parse(url);
         } catch (Exception e) {
            FileLogger.logError(TAG, e);
            uri = null;
         }

         if (uri != null) {
            FileLogger.logDebug(TAG, "Checking Google Drive link: ", uri.toString());
            if ("drive.google.com".equals(uri.getHost())) {
               if (uri.getPath() == null) {
                  return null;
               }

               // Drive patterns: /open?id=X takes the id query parameter, /file/d/X takes the
               // third segment, and /a/<domain>/file/d/X takes the fifth segment. Trailing
               // segments such as /view are ignored.
               List segments = uri.getPathSegments();
               if (segments != null && segments.size() >= 1 && "open".equals(segments.get(0))) {
                  FileLogger.logInfo(TAG, "Detected Google Drive link: ", url);
                  fileId = uri.getQueryParameter("id");
               } else if (segments != null && segments.size() >= 3 && "file".equals(segments.get(0)) && "d".equals(segments.get(1))) {
                  FileLogger.logInfo(TAG, "Detected Google Drive link: ", url);
                  fileId = (String) segments.get(2);
               } else if (segments != null && segments.size() >= 5 && "a".equals(segments.get(0)) && !TextUtils.isEmpty((CharSequence)segments.get(1)) && "file".equals(segments.get(2)) && "d".equals(segments.get(3))) {
                  FileLogger.logInfo(TAG, "Detected Google Drive link: ", url);
                  fileId = (String) segments.get(4);
               }
            } else if ("docs.google.com".equals(uri.getHost())) {
               if (uri.getPath() == null) {
                  return null;
               }

               // Docs patterns: /<type>/d/X, e.g. /document/d/X/edit, takes the third segment.
               // /a/<domain>/<type>/d/X takes the fifth segment.
               List segments = uri.getPathSegments();
               if (segments != null && segments.size() >= 3 && !TextUtils.isEmpty((CharSequence)segments.get(0)) && "d".equals(segments.get(1))) {
                  FileLogger.logInfo(TAG, "Detected Google Drive link: ", url);
                  fileId = (String) segments.get(2);
               } else if (segments != null && segments.size() >= 5 && "a".equals(segments.get(0)) && !TextUtils.isEmpty((CharSequence)segments.get(1)) && !TextUtils.isEmpty((CharSequence)segments.get(2)) && "d".equals(segments.get(3))) {
                  FileLogger.logInfo(TAG, "Detected Google Drive link: ", url);
                  fileId = (String) segments.get(4);
               }
            }
         }

         return fileId;
      }
   }

   /**
    * Returns the OOXML or PNG type for the four native types, matching getExportFileName's
    * extensions. For any other file it guesses the type from the title, since getExportFileName
    * leaves such titles unchanged.
    */
   public static String getExportMimeType(DriveFile file) {
      String mimeType = file.getMimeType();
      return "application/vnd.google-apps.document".equals(mimeType) ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : (
         "application/vnd.google-apps.spreadsheet".equals(mimeType)
            ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            : (
               "application/vnd.google-apps.presentation".equals(mimeType)
                  ? "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                  : ("application/vnd.google-apps.drawing".equals(mimeType) ? "image/png" : MimeTypes.mimeTypeOf(getExportFileName(file)))
            )
      );
   }

   /**
    * Returns the resourcekey query parameter, or null when the URL is empty, fails to parse or has
    * no such parameter.
    */
   public static String extractResourceKey(String url) {
      if (TextUtils.isEmpty(url)) {
         FileLogger.logError(TAG, "Google Drive url is null");
         return null;
      } else {
         Uri uri;
         try {
            uri = Uri.parse(url);
         } catch (Exception e) {
            FileLogger.logError(TAG, e);
            uri = null;
         }

         return uri != null ? uri.getQueryParameter("resourcekey") : null;
      }
   }

   /**
    * True exactly when extractFileId finds a non-empty id, so the host and path rules of that
    * method decide it.
    */
   public static boolean isDriveUrl(String url) {
      return !TextUtils.isEmpty(extractFileId(url));
   }

   /**
    * Uses the stored account's email address as the sign-in account hint and hands the activity,
    * pending intent and callback to GoogleDriveAuth.signIn with a fixed client id and redirect
    * URI.
    */
   public static void authorize(Activity activity, PendingIntent intent, GoogleDriveAuth.SignInCallback callback) {
      String accountName = null;

      try {
         // Any failure while reading the stored account leaves accountName null, and sign-in still
         // proceeds without a prefilled account.
         accountName = AccountAuthStore.getInstance(false).getMaaS360Context().getEmailAddress();
      } catch (Exception ignored) {
      }

      (new GoogleDriveAuth())
         .signIn(
            "YOUR_CLIENT_ID.apps.googleusercontent.com",
            "com.example.mail:/oauth2callback",
            accountName,
            activity,
            intent,
            callback
         );
   }
}
