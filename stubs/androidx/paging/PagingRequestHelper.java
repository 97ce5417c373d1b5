/*
 * Stand-in for androidx.paging.PagingRequestHelper, the helper of Google's architecture-components
 * paging sample, which was never published. Runs at most one request per type (initial, before,
 * after), keeps the last failure of each type so it can be retried, and tells listeners the
 * status of all types after each change.
 */
package androidx.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class PagingRequestHelper {

    public enum RequestType { INITIAL, BEFORE, AFTER }

    public enum Status { RUNNING, SUCCESS, FAILED }

    public interface Listener {
        void onStatusChange(@NonNull StatusReport report);
    }

    public interface Request {
        void run(Callback callback);

        class Callback {
            private final AtomicBoolean called = new AtomicBoolean();
            private final RequestWrapper wrapper;
            private final PagingRequestHelper helper;

            Callback(RequestWrapper wrapper, PagingRequestHelper helper) {
                this.wrapper = wrapper;
                this.helper = helper;
            }

            public final void recordSuccess() {
                if (called.compareAndSet(false, true)) {
                    helper.recordResult(wrapper, null);
                } else {
                    throw new IllegalStateException("already called recordSuccess or recordFailure");
                }
            }

            /**
             * A null throwable is not checked here and is recorded as a success, unlike the paging
             * sample's helper, which throws IllegalArgumentException for it.
             */
            public final void recordFailure(@NonNull Throwable throwable) {
                if (called.compareAndSet(false, true)) {
                    helper.recordResult(wrapper, throwable);
                } else {
                    throw new IllegalStateException("already called recordSuccess or recordFailure");
                }
            }
        }
    }

    /**
     * This stub has no equals or hashCode, unlike the sample's StatusReport, so reports compare
     * only by identity.
     */
    public static final class StatusReport {
        public final Status initial;
        public final Status before;
        public final Status after;
        private final Throwable[] errors;

        StatusReport(Status initial, Status before, Status after, Throwable[] errors) {
            this.initial = initial;
            this.before = before;
            this.after = after;
            this.errors = errors;
        }

        public boolean hasRunning() {
            return initial == Status.RUNNING || before == Status.RUNNING || after == Status.RUNNING;
        }

        public boolean hasError() {
            return initial == Status.FAILED || before == Status.FAILED || after == Status.FAILED;
        }

        @Nullable
        public Throwable getErrorFor(@NonNull RequestType type) {
            return errors[type.ordinal()];
        }

        @Override
        public String toString() {
            return "StatusReport{initial=" + initial + ", before=" + before + ", after=" + after
                    + ", errors=" + Arrays.toString(errors) + "}";
        }
    }

    private static final class RequestQueue {
        RequestWrapper running;
        RequestWrapper failed;
        Throwable lastError;
        Status status = Status.SUCCESS;
    }

    static final class RequestWrapper implements Runnable {
        final Request request;
        final RequestType type;
        final PagingRequestHelper helper;

        RequestWrapper(Request request, RequestType type, PagingRequestHelper helper) {
            this.request = request;
            this.type = type;
            this.helper = helper;
        }

        @Override
        public void run() {
            request.run(new Request.Callback(this, helper));
        }

        void retry(Executor executor) {
            executor.execute(() -> helper.runIfNotRunning(type, request));
        }
    }

    private final Object lock = new Object();
    private final Executor retryService;
    private final RequestQueue[] queues = {new RequestQueue(), new RequestQueue(), new RequestQueue()};
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public PagingRequestHelper(@NonNull Executor retryService) {
        this.retryService = retryService;
    }

    public boolean addListener(@NonNull Listener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(@NonNull Listener listener) {
        return listeners.remove(listener);
    }

    /** Runs the request now unless one of the same type is running; returns whether it ran. */
    public boolean runIfNotRunning(@NonNull RequestType type, @NonNull Request request) {
        StatusReport report;
        RequestWrapper wrapper = new RequestWrapper(request, type, this);
        synchronized (lock) {
            RequestQueue queue = queues[type.ordinal()];
            if (queue.running != null) {
                return false;
            }
            queue.running = wrapper;
            queue.status = Status.RUNNING;
            queue.failed = null;
            queue.lastError = null;
            report = prepareStatusReport();
        }
        dispatchReport(report);
        wrapper.run();
        return true;
    }

    /** Runs again every request whose last run failed; returns whether there was one. */
    public boolean retryAllFailed() {
        RequestWrapper[] toRetry = new RequestWrapper[RequestType.values().length];
        boolean retried = false;
        synchronized (lock) {
            for (int i = 0; i < toRetry.length; i++) {
                toRetry[i] = queues[i].failed;
                queues[i].failed = null;
            }
        }
        for (RequestWrapper failed : toRetry) {
            if (failed != null) {
                failed.retry(retryService);
                retried = true;
            }
        }
        return retried;
    }

    void recordResult(@NonNull RequestWrapper wrapper, @Nullable Throwable throwable) {
        StatusReport report;
        synchronized (lock) {
            RequestQueue queue = queues[wrapper.type.ordinal()];
            queue.running = null;
            queue.lastError = throwable;
            if (throwable == null) {
                queue.failed = null;
                queue.status = Status.SUCCESS;
            } else {
                queue.failed = wrapper;
                queue.status = Status.FAILED;
            }
            report = prepareStatusReport();
        }
        dispatchReport(report);
    }

    private StatusReport prepareStatusReport() {
        return new StatusReport(queues[0].status, queues[1].status, queues[2].status,
                new Throwable[]{queues[0].lastError, queues[1].lastError, queues[2].lastError});
    }

    private void dispatchReport(StatusReport report) {
        for (Listener listener : listeners) {
            listener.onStatusChange(report);
        }
    }
}
