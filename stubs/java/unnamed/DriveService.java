/*
 * Stands in for the Google Drive API: the Drive client library in the form the code calls and Google's Drive
 * server behind it, which can't be had. Every request is answered as the server answers a token it did not
 * issue, with 401 Unauthorized: the sign-in stand-in issues no token, so none passes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class DriveService {
    public final String accessToken;

    public DriveService(String accessToken) {
        this.accessToken = accessToken;
    }

    public FilesApi files() {
        return new FilesApi();
    }

    public MediaApi media() {
        return new MediaApi();
    }

    IOException unauthorized() {
        return new IOException("401 Unauthorized: invalid credentials");
    }

    public class FilesApi {
        public RequestBuilder get(String fileId) {
            return new RequestBuilder(fileId);
        }

        /**
         * A files.get request: the file's metadata.
         */
        public class RequestBuilder {
            public final String fileId;
            private HttpHeaders2 requestHeaders = new HttpHeaders2();

            RequestBuilder(String fileId) {
                this.fileId = fileId;
            }

            public HttpHeaders2 getRequestHeaders() {
                return requestHeaders;
            }

            public void setRequestHeaders(HttpHeaders2 requestHeaders) {
                this.requestHeaders = requestHeaders;
            }

            public DriveFile execute() throws IOException {
                throw unauthorized();
            }
        }
    }

    public class MediaApi {
        public MediaRequest get(DriveUrl url) {
            return new MediaRequest(url);
        }

        /**
         * A download of a file's content from its download or export link.
         */
        public class MediaRequest {
            public final DriveUrl url;

            MediaRequest(DriveUrl url) {
                this.url = url;
            }

            public MediaResponse execute() throws IOException {
                throw unauthorized();
            }
        }
    }

    public interface MediaResponse {
        InputStream getContent() throws IOException;
    }
}
