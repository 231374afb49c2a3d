package app.files;

import androidx.datastore.core.InterProcessCoordinator;
import androidx.datastore.core.InterProcessCoordinatorKt;

import kotlin.jvm.internal.Intrinsics;

import okio.Path;

public abstract class PathFiles {

    /**
     * Only the string form of path.normalized() reaches createSingleProcessCoordinator, so anything toString drops is lost.
     */
    public static final InterProcessCoordinator toFile(Path path) {
        Intrinsics.checkNotNullParameter(path, "path");
        return InterProcessCoordinatorKt.createSingleProcessCoordinator(path.normalized().toString());
    }
}
