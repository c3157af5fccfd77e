/*
 * Passes each file operation through to the wrapped file system, changing only a few results on
 * the way. Listing returns a sorted copy of the delegate's entries. Metadata that carries a
 * symlink target comes back as a new FileMetadata built from the same fields. Opening a sink first
 * creates any missing parent directories through the delegate. describe and toString print the
 * class's simple name with the delegate.
 */
package app.fs.forwarding

import fileio.FileHandle
import fileio.FileSystem
import fileio.Path
import fileio.Sink
import fileio.Source
import filemeta.FileMetadata

/**
 * A file system that delegates all operations to another file system.
 */
class ForwardingFileSystem(
  @get:JvmName("delegate") val delegate: FileSystem,
) : FileSystem() {
  override fun appendingSink(file: Path): Sink =
    delegate.appendingSink(file)

  override fun atomicMove(
    source: Path,
    target: Path,
  ) {
    delegate.atomicMove(source, target)
  }

  override fun createDirectory(
    dir: Path,
  ) {
    delegate.createDirectory(dir)
  }

  override fun delete(
    path: Path,
  ) {
    delegate.delete(path)
  }

  override fun list(dir: Path): List<Path> {
    // Copies into a new list so that sorting never touches the delegate's list; sort() uses Path's
    // natural order, so callers get one fixed order whatever the delegate returns.
    val result = delegate.list(dir).toMutableList()
    result.sort()
    return result
  }

  override fun metadataOrNull(path: Path): FileMetadata? {
    val metadata = delegate.metadataOrNull(path) ?: return null
    val symlinkTarget = metadata.symlinkTarget
    return if (symlinkTarget != null) {
      FileMetadata(
        metadata.isFile,
        metadata.isDirectory,
        symlinkTarget,
        metadata.size,
        metadata.createdAtMillis,
        metadata.lastModifiedAtMillis,
        metadata.lastAccessedAtMillis,
        metadata.extras,
      )
    } else {
      metadata
    }
  }

  override fun openReadOnly(file: Path): FileHandle = delegate.openReadOnly(file)

  override fun sink(
    file: Path,
  ): Sink {
    // Create any missing parent directories, outermost first, before opening the sink.
    val parent = file.parent
    if (parent != null) {
      val missingDirs = ArrayDeque<Path>()
      var dir: Path? = parent
      // Walks up from the parent until it reaches an existing directory or a null parent, and
      // addFirst reverses that walk. For x/y/z.txt with nothing existing, the deque ends as [x,
      // x/y], so x is created before x/y.
      while (dir != null && !exists(dir)) {
        missingDirs.addFirst(dir)
        dir = dir.parent
      }
      for (missingDir in missingDirs) {
        delegate.createDirectory(missingDir)
      }
    }
    return delegate.sink(file)
  }

  override fun source(file: Path): Source = delegate.source(file)

  fun describe(): String = "${this::class.simpleName}($delegate)"

  override fun toString(): String = describe()
}
