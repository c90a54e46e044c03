/*
 * Robolectric tests for TaskRunnable, whose integer kind picks what run does with its two
 * arguments, together with tests for the pending task, chained future and sequential executor it
 * works with. Most tests build a TaskRunnable over real collaborators, call run once, and inspect
 * the collaborator's state straight afterwards. Helper methods create completed tasks, chained
 * futures and registered connections so each test starts from a known state. Listeners are added
 * with IMMEDIATE and their effects are asserted right after the call that triggers them.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static tasks.TaskExecutorHolder.IMMEDIATE;

import android.os.Binder;
import android.os.IInterface;

import apimanager.ApiConnection;
import apimanager.ApiConnectionManager;
import apimanager.ApiKeyRef;
import apimanager.SignInHandler;
import chain.ChainedFuture;
import chain.FutureChain;
import clientsupport.AccountAccessor;
import clientsupport.AccountAccessorProxy;
import clientsupport.BaseApiClient;
import clientsupport.ResolveAccountResult;
import common.WorkDefinition;
import constraints.ConstraintListeners;
import core.RequestException;
import coroutines.PendingContinuation;
import delayed.DelayedWorkTracker;
import foreground.ForegroundTracker;
import functions.ValueConsumer;
import internal.ConnectionSetup;
import messaging.IpcConnection;
import messaging.IpcRequest;
import scheduling.SchedulerTarget;
import serial.SequentialExecutor;
import signin.SignInResponse;
import status.ConnectionStatus;
import tasks.ContinuationCompleter;
import tasks.PendingTask;
import tasks.PendingTaskImpl;
import tasks.ResultContinuation;
import tasks.TaskExecutionException;
import tasks.TaskListenerEntry;
import work.WorkManager;
import work.WorkProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

    /**
     * A status with code 0 and two null fields, used as the success status by the connection and
     * sign-in tests.
     */
    private static final ConnectionStatus OK = new ConnectionStatus(0, null, null);

    /**
     * Returns a task already completed with the given result, used as the antecedent in
     * continuation tests.
     */
    private static PendingTaskImpl resultTask(Object result) {
        PendingTaskImpl task = new PendingTaskImpl();
        task.setResult(result);
        return task;
    }

    @Test
    public void doneFutureReachesTheCallback() {
        List<Object> outcomes = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                outcomes.add(result);
            }

            @Override
            public void onFailure(Throwable t) {
                outcomes.add(t);
            }
        };
        FutureChain done = new FutureChain();
        done.complete("value");
        IOException cause = new IOException();
        FutureChain failed = new FutureChain();
        failed.completeExceptionally(cause);
        // Kind 0 reads the future's outcome and passes a value to onSuccess and a failure's
        // original cause to onFailure.
        new TaskRunnable(0, done, callback).run();
        new TaskRunnable(0, failed, callback).run();
        // A future that is not yet done is reported to onFailure as an IllegalStateException, and
        // run still returns.
        new TaskRunnable(0, new FutureChain(), callback).run();
        assertEquals("value", outcomes.get(0));
        assertSame(cause, outcomes.get(1));
        assertTrue(outcomes.get(2) instanceof IllegalStateException);
        // toString names the callback, not the future.
        assertEquals("TaskRunnable{" + callback + "}", new TaskRunnable(0, done, callback).toString());
    }

    @Test
    public void delayedWorkIsScheduledOnTheProcessor() {
        WorkProcessor processor = new WorkProcessor();
        WorkDefinition work = new WorkDefinition("sync", 0, 0);
        // Kind 1 hands the work to the tracker, which ends up scheduling it on the processor under
        // its id.
        new TaskRunnable(1, work, new DelayedWorkTracker(processor)).run();
        assertSame(work, processor.findWorker("sync").workSpec);
    }

    private static ChainedFuture chainOf(FutureChain input) {
        ChainedFuture chain = new ChainedFuture(input);
        // Kind 2 copies the input's outcome into the chain; registering it as a listener on the
        // input is what links the two.
        input.addListener(new TaskRunnable(2, input, chain), IMMEDIATE);
        return chain;
    }

    @Test
    public void chainedFutureFollowsItsInput() throws Exception {
        FutureChain input = new FutureChain();
        ChainedFuture chain = chainOf(input);
        input.complete("value");
        assertEquals("value", chain.get());
        // Once the outcome has propagated, the chain drops its reference to the input.
        assertNull(chain.inputFuture);

        FutureChain failing = new FutureChain();
        ChainedFuture failed = chainOf(failing);
        IOException cause = new IOException();
        failing.completeExceptionally(cause);
        // The input's failure surfaces as the cause of the ExecutionException thrown by get.
        assertSame(cause, assertThrows(ExecutionException.class, failed::get).getCause());

        FutureChain canceling = new FutureChain();
        ChainedFuture canceled = chainOf(canceling);
        canceling.cancel(false);
        // Canceling the input cancels the chain as well.
        assertTrue(canceled.isCancelled());
    }

    @Test
    public void runningWorkWithConstraintsIsTracked() {
        WorkProcessor processor = new WorkProcessor();
        ForegroundTracker tracker = new ForegroundTracker(new WorkManager(processor), new ConstraintListeners(),
                new SequentialExecutor(IMMEDIATE));
        // The second argument, 2, is the generation seen in the key upload:2; the third, 1 here
        // and 0 for plain, is what sets tracked work apart in this test.
        WorkDefinition constrained = new WorkDefinition("upload", 2, 1);
        processor.schedule(constrained);
        processor.schedule(new WorkDefinition("plain", 0, 0));
        for (String id : new String[] {"upload", "plain", "absent"}) {
            // Kind 3 looks each id up on the processor: upload is tracked, plain is skipped, and
            // the unknown id passes without error.
            new TaskRunnable(3, id, tracker).run();
        }
        // Tracked work is keyed by its generational id, while the constraint listener is keyed by
        // the bare id.
        assertEquals(Map.of("upload:2", constrained), tracker.workSpecs);
        assertEquals(Set.of("upload:2"), tracker.trackedJobs.keySet());
        assertEquals(Map.of("upload", tracker), tracker.constraintTracker.listeners);
    }

    private static PendingTaskImpl continueWithTask(Function<PendingTask, PendingTask> continuation) {
        PendingTaskImpl outcome = new PendingTaskImpl();
        // Kind 4 applies the continuation to the completed antecedent and copies the returned
        // task's outcome into outcome.
        new TaskRunnable(4, resultTask("first"), new ContinuationCompleter(continuation, outcome)).run();
        return outcome;
    }

    @Test
    public void continuationTaskGivesTheOutcome() {
        assertEquals("first then", continueWithTask(t -> resultTask(t.getOutcome() + " then")).getOutcome());
        PendingTaskImpl later = new PendingTaskImpl();
        PendingTaskImpl outcome = continueWithTask(t -> later);
        // When the continuation returns an unfinished task, the outcome completes only once that
        // task does.
        later.setResult("later");
        assertEquals("later", outcome.getOutcome());

        PendingTaskImpl canceled = new PendingTaskImpl();
        canceled.cancel();
        // A canceled returned task cancels the outcome, a null return fails it with
        // NullPointerException, and a thrown TaskExecutionException is unwrapped to its cause.
        assertThrows(CancellationException.class, continueWithTask(t -> canceled)::getOutcome);
        assertTrue(continueWithTask(t -> null).getFailure() instanceof NullPointerException);
        IOException cause = new IOException();
        assertSame(cause, continueWithTask(t -> {
            throw new TaskExecutionException(cause);
        }).getFailure());
    }

    @Test
    public void failingTaskTellsItsFailureListenerOnce() {
        PendingTaskImpl task = new PendingTaskImpl();
        List<Object> told = new ArrayList<>();
        task.addSuccessListener(IMMEDIATE, told::add);
        task.addFailureListener(IMMEDIATE, told::add);
        IOException failure = new IOException();
        task.setFailure(failure);
        // Neither notifyIfComplete nor the late success listener adds anything: the failure
        // listener hears once and success listeners never.
        task.notifyIfComplete();
        task.addSuccessListener(IMMEDIATE, told::add);
        assertEquals(List.of(failure), told);
    }

    private static PendingTaskImpl continueWith(PendingTaskImpl antecedent, ResultContinuation continuation) {
        PendingTaskImpl outcome = new PendingTaskImpl();
        // Kind 6 feeds the antecedent's result to the continuation and completes outcome with the
        // task it returns.
        new TaskRunnable(6, antecedent, new TaskListenerEntry(continuation, outcome)).run();
        return outcome;
    }

    @Test
    public void continueWithGivesTheReturnedTaskResult() {
        // The result a goes into the continuation, which returns a task completed with ab.
        assertEquals("ab", continueWith(resultTask("a"), result -> resultTask(result + "b")).getOutcome());
        PendingTaskImpl failed = new PendingTaskImpl();
        IOException failure = new IOException();
        failed.setFailure(failure);
        // For a failed antecedent the outcome carries that same failure, not a result built by the
        // continuation.
        assertSame(failure, continueWith(failed, result -> resultTask(result)).getFailure());
        assertTrue(continueWith(resultTask("a"), result -> null).getFailure() instanceof NullPointerException);
    }

    @Test
    public void sequentialExecutorRunsTasksInOrder() throws Exception {
        // Two pool threads could run tasks side by side, so the recorded order checks that the
        // executor runs them one at a time.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        SequentialExecutor executor = new SequentialExecutor(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            int index = i;
            executor.execute(() -> {
                // Records the index only if no other task is running at that moment, otherwise -1.
                order.add(running.incrementAndGet() == 1 ? index : -1);
                running.decrementAndGet();
                if (index == 1) {
                    // Task 1 throws to show that a failing task does not stop the tasks queued
                    // after it.
                    throw new IllegalStateException("task fails");
                }
            });
        }
        // Queued last, so its countdown means all four earlier tasks have already run.
        executor.execute(finished::countDown);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3), order);
        pool.shutdown();
    }

    @Test
    public void valueReachesTheConsumer() {
        List<Object> values = new ArrayList<>();
        // Kind 8 passes the second argument to the consumer as its value.
        new TaskRunnable(8, (ValueConsumer) values::add, "value").run();
        assertEquals(List.of("value"), values);
    }

    @Test
    public void pendingRequestTimesOut() {
        IpcConnection connection = new IpcConnection();
        IpcRequest first = new IpcRequest(1);
        IpcRequest second = new IpcRequest(2);
        IpcRequest answered = new IpcRequest(3);
        connection.pendingRequests.put(1, first);
        connection.pendingRequests.put(2, second);
        // This request already has a reply, so its timeout must leave it untouched.
        answered.task.setResult("reply");
        // Kind 9 fails an unanswered request with a timeout error and removes it from the pending
        // map.
        new TaskRunnable(9, connection, first).run();
        new TaskRunnable(9, connection, answered).run();
        assertEquals("Timed out waiting for response", ((RequestException) first.task.getFailure()).getMessage());
        assertNull(connection.pendingRequests.get(1));
        assertNull(answered.task.getFailure());
        // The connection stays held while any request is still pending, and is released once the
        // last one times out.
        assertFalse(connection.released);
        new TaskRunnable(9, connection, second).run();
        assertTrue(connection.released);
    }

    private static ApiConnection connectionFor(ConnectionSetup setup) {
        ApiConnection connection = new ApiConnection();
        // Registers a connection under the setup's key, which is where connection failures are
        // recorded.
        setup.manager.connections.put(setup.apiKey, connection);
        return connection;
    }

    @Test
    public void connectionResultReachesTheClient() {
        BaseApiClient client = new BaseApiClient(Set.of());
        ConnectionSetup setup = new ConnectionSetup(new ApiConnectionManager(), client, new ApiKeyRef());
        ApiConnection connection = connectionFor(setup);
        // Kind 10 with a success status marks the setup connected and asks the client for its
        // service with an empty scope set.
        new TaskRunnable(10, OK, setup).run();
        assertTrue(setup.connected);
        assertSame(Collections.EMPTY_SET, client.serviceScopes);
        assertNull(connection.failure);
        ConnectionStatus unavailable = new ConnectionStatus(7, null, "network");
        // A non-success status is recorded as the connection's failure, with the same instance
        // kept.
        new TaskRunnable(10, unavailable, setup).run();
        assertSame(unavailable, connection.failure);

        BaseApiClient refusing = new BaseApiClient(Set.of()) {
            @Override
            public void getRemoteService(AccountAccessor a, Set scopes) {
                throw new SecurityException("refused");
            }
        };
        ConnectionSetup refused = new ConnectionSetup(new ApiConnectionManager(), refusing, new ApiKeyRef());
        ApiConnection refusedConnection = connectionFor(refused);
        // A SecurityException from the client disconnects it with a fixed reason and records a
        // failure with code 10.
        new TaskRunnable(10, OK, refused).run();
        assertEquals("Failed to get service from broker.", refusing.disconnectReason);
        assertEquals(10, refusedConnection.failure.errorCode);
    }

    private static BaseApiClient signIn(ConnectionSetup setup, SignInResponse response) {
        BaseApiClient signInClient = new BaseApiClient(Set.of());
        // Kind 11 handles the sign-in response, and every path disconnects the sign-in client with
        // the same reason.
        new TaskRunnable(11, response, new SignInHandler(setup, Set.of("email"), signInClient)).run();
        assertEquals("Sign-in finished", signInClient.disconnectReason);
        return signInClient;
    }

    @Test
    public void signInStoresTheAccessorOrFailsTheConnection() {
        BaseApiClient client = new BaseApiClient(Set.of("email"));
        ConnectionSetup setup = new ConnectionSetup(new ApiConnectionManager(), client, new ApiKeyRef());
        ApiConnection connection = connectionFor(setup);
        // Starts connected, and after sign-in the client receives both the accessor and the
        // requested scopes.
        setup.connected = true;
        Binder remote = new Binder();
        // A plain Binder has no local interface, so the result is wrapped in an
        // AccountAccessorProxy.
        signIn(setup, new SignInResponse(OK, new ResolveAccountResult(OK, remote)));
        assertSame(remote, setup.accountAccessor.asBinder());
        assertTrue(setup.accountAccessor instanceof AccountAccessorProxy);
        assertEquals(Set.of("email"), setup.scopes);
        assertSame(setup.accountAccessor, client.accessor);
        assertEquals(Set.of("email"), client.serviceScopes);

        AccountAccessor local = new AccountAccessorProxy(remote);
        Binder localBinder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return local;
            }
        };
        // A binder that returns a local interface is used as it is, with no proxy wrapper.
        signIn(setup, new SignInResponse(OK, new ResolveAccountResult(OK, localBinder)));
        assertSame(local, setup.accountAccessor);
        assertNull(connection.failure);

        ConnectionStatus denied = new ConnectionStatus(13, null, "denied");
        // A failed outer status, a failed account status or a missing binder each fail the
        // connection, the last one with code 4.
        signIn(setup, new SignInResponse(denied, null));
        assertSame(denied, connection.failure);
        ConnectionStatus unresolved = new ConnectionStatus(5, null, "unresolved");
        signIn(setup, new SignInResponse(OK, new ResolveAccountResult(unresolved, null)));
        assertSame(unresolved, connection.failure);
        signIn(setup, new SignInResponse(OK, new ResolveAccountResult(OK, null)));
        assertEquals(4, connection.failure.errorCode);
    }

    @Test
    public void continuationResumesOnItsOwnDispatcher() {
        List<Runnable> dispatched = new ArrayList<>();
        SchedulerTarget own = new SchedulerTarget(dispatched::add);
        int[] ran = {0};
        PendingContinuation continuation = new PendingContinuation(own, () -> ran[0]++);
        // Kind 12 runs the body inline when the target is the continuation's own dispatcher, so
        // nothing is queued.
        new TaskRunnable(12, continuation, own).run();
        assertEquals(1, ran[0]);
        assertTrue(dispatched.isEmpty());
        // For any other target the body is not run inline but handed to the continuation's own
        // dispatcher.
        new TaskRunnable(12, continuation, new SchedulerTarget(IMMEDIATE)).run();
        assertEquals(1, ran[0]);
        assertEquals(List.of(continuation.body), dispatched);
    }
}
