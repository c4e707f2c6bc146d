/*
 * Base for filters that act both as a commons-io file filter and as an NIO file-tree visitor. Each
 * FileVisitor callback forwards to an overridable on-method. Entering a directory and visiting a
 * file default to accept(Path, BasicFileAttributes), and its FileVisitResult is returned as is.
 * After-directory and failed visits default to CONTINUE. The name-based accept builds a File and
 * hands it to the abstract single-file accept.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;
import org.apache.commons.io.filefilter.IOFileFilter;

public abstract class VisitorBase implements IOFileFilter, FileVisitor<Path>
{
    /**
     * The pair resultFor maps a true or false match to. The default constructor picks CONTINUE and
     * TERMINATE, so there a false match ends the whole walk.
     */
    public final FileVisitResult onTrue;
    public final FileVisitResult onFalse;

    public VisitorBase()
    {
        this(FileVisitResult.CONTINUE, FileVisitResult.TERMINATE);
    }

    public VisitorBase(FileVisitResult onTrue, FileVisitResult onFalse)
    {
        this.onTrue = onTrue;
        this.onFalse = onFalse;
    }

    @Override
    public abstract boolean accept(File file);

    @Override
    public boolean accept(File dir, String name)
    {
        // A null name throws NullPointerException with the message name, rather than building a
        // File for dir itself.
        return accept(new File(dir, Objects.requireNonNull(name, "name")));
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc)
    {
        return onPostVisitDirectory(dir, exc);
    }

    public FileVisitResult onPostVisitDirectory(Path dir, IOException exc)
    {
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
    {
        return onPreVisitDirectory(dir, attrs);
    }

    /**
     * Override to skip or prune directories; by default a directory is judged by the same accept
     * used for files.
     */
    public FileVisitResult onPreVisitDirectory(Path dir, BasicFileAttributes attrs)
    {
        return accept(dir, attrs);
    }

    public FileVisitResult resultFor(boolean b)
    {
        return b ? onTrue : onFalse;
    }

    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
    {
        return onVisitFile(file, attrs);
    }

    public FileVisitResult onVisitFile(Path file, BasicFileAttributes attrs)
    {
        return accept(file, attrs);
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc)
    {
        return onVisitFileFailed(file, exc);
    }

    /**
     * By default the IOException is ignored and the walk goes on.
     */
    public FileVisitResult onVisitFileFailed(Path file, IOException exc)
    {
        return FileVisitResult.CONTINUE;
    }

    /**
     * Unlike resultFor, this ignores the instance's configured pair and always maps to CONTINUE or
     * TERMINATE.
     */
    public static FileVisitResult toVisitResult(boolean b)
    {
        return b ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }
}
