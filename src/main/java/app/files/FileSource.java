package app.files;

/**
 * Reads and writes one value through okio streams; defaultValue supplies the starting value.
 */
public interface FileSource {

    Object defaultValue();

    Object read(okio.BufferedSource source, kotlin.coroutines.Continuation continuation);

    Object write(Object value, okio.BufferedSink sink, kotlin.coroutines.Continuation continuation);
}
