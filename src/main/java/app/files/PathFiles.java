package app.files;

import K2.r_2;

import a1.n_2;
import a1.o_2;

import i2.q_2;

public abstract class PathFiles {

    /**
     * Only the string form of path.l() reaches o_2.a, so anything toString drops is lost.
     */
    public static final n_2 toFile(r_2 path) {
        q_2.f(path, "path");
        return o_2.a(path.l().toString());
    }
}
