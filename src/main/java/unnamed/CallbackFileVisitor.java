/*
 * Routes visitFileFailed through the stored function failureHandler. By default that function
 * points at superVisitFileFailed, so a file that cannot be visited gets the SimpleFileVisitor
 * behaviour, which rethrows its IOException.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;

public abstract class CallbackFileVisitor
    extends SimpleFileVisitor<Path>
    implements FileVisitor<Path> {

  public final ThrowingBiFunction<Path, IOException, FileVisitResult> failureHandler =
      this::superVisitFileFailed;

  /**
   * failureHandler holds a this-bound reference, so it needs a method that calls super explicitly.
   * Pointing it at visitFileFailed would call the override, which calls failureHandler again and
   * recurses forever.
   */
  public final FileVisitResult superVisitFileFailed(Path file, IOException exc)
      throws IOException {
    return super.visitFileFailed(file, exc);
  }

  @Override
  public FileVisitResult visitFileFailed(Path file, IOException exc)
      throws IOException {
    return failureHandler.apply(file, exc);
  }
}
