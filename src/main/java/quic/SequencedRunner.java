package quic;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequencedRunner {
    private final AtomicInteger nextTurn = new AtomicInteger(1);
    private final AtomicInteger arrivals = new AtomicInteger(0);

    // Runs the runnable on the 1st, 2nd, 4th, 8th, ... call.
    public final void runWhenTurn(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        // Calls between turns only count arrivals. The turn is doubled before the run, and only by
        // the caller whose compareAndSet wins, so concurrent callers never run it twice for one
        // turn, and an arrival that reaches a turn while another runs is not skipped.
        int arrival = arrivals.incrementAndGet();
        int turn = nextTurn.get();
        // Doubling spaces the runs out: turns fall on arrivals 1, 2, 4, 8.
        if (arrival >= turn && nextTurn.compareAndSet(turn, turn * 2)) {
            runnable.run();
        }
    }
}
