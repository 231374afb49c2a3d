package app.files;

/**
 * Reads and writes one value through K2 streams; defaultValue supplies the starting value.
 */
public interface FileSource {

    Object defaultValue();

    Object read(K2.d_2 source, X1.e_2 continuation);

    Object write(Object value, K2.c_2 sink, X1.e_2 continuation);
}
