/*
 * Packages one deferred action as a Runnable: run switches on kind and applies that case's action
 * to the two operands first and second. The cases deliver a finished future's outcome to a
 * ResultCallback, schedule delayed work, copy a future's outcome into a chain, and start
 * constraint tracking for foreground work. Other cases chain pending tasks to continuations, time
 * out IPC requests, finish API connection and sign-in steps, and run a task on a serial executor
 * before scheduling the next one. Kinds 10 and 11 share the connected flag and account accessor on
 * ConnectionSetup, so for clients needing sign-in either order of completion ends in one
 * getRemoteService call.
 */
package app.concurrent;

import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import apimanager.ApiConnection;
import apimanager.ApiConnectionManager;
import apimanager.SignInHandler;

import chain.ChainedFuture;
import chain.FutureChain;
import chain.FutureHelpers;

import clientsupport.AccountAccessor;
import clientsupport.AccountAccessorProxy;
import clientsupport.ApiClient;
import clientsupport.BaseApiClient;
import clientsupport.Checks;
import clientsupport.ResolveAccountResult;

import common.DescriptionBuilder;
import common.FutureResults;
import common.ValueEntry;
import common.WorkDefinition;

import constraints.ConstraintListeners;

import core.RequestException;

import coroutines.JobHandle;
import coroutines.PendingContinuation;

import delayed.DelayedWorkTracker;

import foreground.ForegroundTracker;

import functions.ValueConsumer;

import futures.FutureCompleter;

import internal.ConnectionSetup;

import logging.WorkLogger;

import messaging.IpcConnection;
import messaging.IpcRequest;

import scheduling.SchedulerTarget;

import serial.SequentialExecutor;

import signin.SignInResponse;

import status.ConnectionStatus;

import tasks.CancelListener;
import tasks.ContinuationCompleter;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.PendingTaskImpl;
import tasks.ResultContinuation;
import tasks.TaskExecutionException;
import tasks.TaskExecutorHolder;
import tasks.TaskListenerEntry;

import util.ImmediateExecutor;
import util.WorkIds;

import work.WorkProcessor;
import work.WorkerHandle;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs one of several queued actions; {@code kind} selects which one.
 */
public final class TaskRunnable implements Runnable
{

    /**
     * Chooses the action in run; first and second are the operands each case casts to its own
     * types, so a mismatched pairing throws ClassCastException.
     */
    public final int kind;
    public final Object first, second;

    public TaskRunnable(int kind, Object first, Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Takes its targets in reverse order; {@code flag} is not used.
     */
    public TaskRunnable(Object second, Object first, int kind, boolean flag)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }


    /**
     * Runs the task held in second, then in finally asks the executor in first, under its lock, to
     * schedule the next task, so a task that throws still lets the queue advance.
     */
    private void runAndRelease()
    {
        try {
            ((Runnable) second).run();
        } finally {
            synchronized (((SequentialExecutor) first).lock) {
                ((SequentialExecutor) first).scheduleNext();
            }
        }
    }


    @Override
    public void run()
    {
        switch (kind) {
            // An ExecutionException is unwrapped to its cause, and any other throwable, such as a
            // cancellation, is passed on as is. onSuccess is called outside the try, so its own
            // exceptions never reach onFailure.
            case 0: {
                Object result;
                try {
                    result = FutureResults.getDone((Future) first);
                } catch (ExecutionException e) {
                    ((ResultCallback) second).onFailure(e.getCause());
                    return;
                } catch (Throwable t) {
                    ((ResultCallback) second).onFailure(t);
                    return;
                }
                ((ResultCallback) second).onSuccess(result);
                break;
            }
            case 1: {
                WorkDefinition workSpec = (WorkDefinition) first;
                WorkLogger.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + workSpec.id);
                ((DelayedWorkTracker) second).scheduler.schedule(workSpec);
                break;
            }
            // Copies the input future's outcome into the chain's completer without being
            // interrupted; a null completer drops the outcome, and inputFuture is cleared in
            // finally on every path.
            case 2: {
                try {
                    FutureChain futureChain = (ChainedFuture) second;
                    Object value = FutureHelpers.getUninterruptibly((ListenableFuture) first);
                    FutureCompleter completer = futureChain.completer;
                    if (completer != null) {
                        completer.set(value);
                    }
                } catch (CancellationException e) {
                    ((ChainedFuture) second).cancel(false);
                } catch (ExecutionException e) {
                    FutureChain futureChain = (ChainedFuture) second;
                    Throwable cause = e.getCause();
                    FutureCompleter completer = futureChain.completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((ChainedFuture) second).inputFuture = null;
                }
                break;
            }
            case 3: {
                // Finds the worker for the id in first under the processor lock and copies out its
                // spec, so the tracker lock is taken only after the processor lock is released.
                WorkProcessor processor = ((ForegroundTracker) second).workManager.processor;
                WorkDefinition workSpec = null;
                synchronized (processor.lock) {
                    WorkerHandle handle = processor.findWorker((String) first);
                    if (handle != null) {
                        workSpec = handle.workSpec;
                    }
                }
                // Only specs with constraints are tracked; the spec and its listening job are
                // stored under the same generational id, and an unknown id does nothing.
                if (workSpec != null && workSpec.hasConstraints()) {
                    synchronized (((ForegroundTracker) second).lock) {
                        ((ForegroundTracker) second).workSpecs.put(WorkIds.generationalId(workSpec), workSpec);
                        ForegroundTracker tracker = (ForegroundTracker) second;
                        JobHandle job;
                        job = ConstraintListeners.listen(tracker.constraintTracker, workSpec, tracker.taskExecutor.dispatcher, tracker);
                        ((ForegroundTracker) second).trackedJobs.put(WorkIds.generationalId(workSpec), job);
                    }
                }
                return;
            }
            case 4: {
                // Applies the continuation to the finished task in first; a TaskExecutionException
                // is unwrapped when its cause is an Exception, otherwise the wrapper itself
                // becomes the failure.
                ContinuationCompleter completer = (ContinuationCompleter) second;
                PendingTask next;
                try {
                    next = completer.continuation.apply((PendingTask) first);
                } catch (TaskExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        completer.outcome.setFailure((Exception) e.getCause());
                        return;
                    }
                    completer.outcome.setFailure(e);
                    return;
                } catch (Exception e) {
                    completer.outcome.setFailure(e);
                    return;
                }
                // A null result fails the completer. Otherwise the completer is added as success,
                // failure and cancel listener on the next task through the immediate executor, and
                // notifyIfComplete is called once all three are in place.
                if (next == null) {
                    completer.onTaskFailure(new NullPointerException("Continuation returned null"));
                } else {
                    ImmediateExecutor executor = TaskExecutorHolder.IMMEDIATE;
                    next.addSuccessListener(executor, completer);
                    next.addFailureListener(executor, completer);
                    PendingTaskImpl nextImpl = (PendingTaskImpl) next;
                    TaskListenerEntry entry = new TaskListenerEntry(executor, (CancelListener) completer);
                    nextImpl.listeners.add(entry);
                    nextImpl.notifyIfComplete();
                }
                return;
            }
            case 5: {
                TaskListenerEntry entry;
                entry = (TaskListenerEntry) second;
                // Under the entry source's lock, a null target means no listener remains and
                // nothing is delivered; otherwise the task's failure must be non-null.
                synchronized (entry.source) {
                    FailureListener listener = (FailureListener) entry.target;
                    if (listener != null) {
                        Exception failure = ((PendingTask) first).getFailure();
                        Checks.checkNotNull(failure);
                        listener.onTaskFailure(failure);
                    }
                }
                return;
            }
            case 6: {
                TaskListenerEntry entry;
                entry = (TaskListenerEntry) second;
                PendingTaskImpl next;
                try {
                    // Same chaining as kind 4, but the continuation comes from the entry's source
                    // and receives the task's outcome; a cancellation is reported through
                    // onTaskCanceled.
                    next = ((ResultContinuation) entry.source)
                            .continueWith(((PendingTask) first).getOutcome());
                } catch (TaskExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        entry.onTaskFailure((Exception) e.getCause());
                        return;
                    }
                    ((PendingTaskImpl) entry.target).setFailure(e);
                    return;
                } catch (CancellationException e) {
                    entry.onTaskCanceled();
                    return;
                } catch (Exception e) {
                    ((PendingTaskImpl) entry.target).setFailure(e);
                    return;
                }
                if (next == null) {
                    NullPointerException e = new NullPointerException("Continuation returned null");
                    ((PendingTaskImpl) entry.target).setFailure(e);
                } else {
                    ImmediateExecutor executor = TaskExecutorHolder.IMMEDIATE;
                    next.addSuccessListener(executor, entry);
                    next.addFailureListener(executor, entry);
                    TaskListenerEntry listenerEntry = new TaskListenerEntry(executor, (CancelListener) entry);
                    next.listeners.add(listenerEntry);
                    next.notifyIfComplete();
                }
                return;
            }
            case 7: {
                runAndRelease();
                return;
            }
            case 8: {
                ((ValueConsumer) first).accept(this.second);
                return;
            }
            // Times out a request only if it is still pending: it is removed, failed with a
            // RequestException, and the connection released if idle, all under the connection
            // lock; an id already answered does nothing.
            case 9: {
                IpcConnection connection;
                connection = (IpcConnection) first;
                int requestId = ((IpcRequest) second).requestId;
                synchronized (connection) {
                    IpcRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new RequestException("Timed out waiting for response", null));
                        connection.releaseIfIdle();
                    }
                }
                return;
            }
            case 10: {
                // Finishes a connection attempt: with no registered connection nothing happens,
                // and an error code other than 0 goes to the connection's failure handler.
                ConnectionStatus result = (ConnectionStatus) first;
                ConnectionSetup setup;
                setup = (ConnectionSetup) second;
                ApiConnectionManager manager = setup.manager;
                ApiClient client = setup.client;
                ApiConnection connection = manager.connections.get(setup.apiKey);
                if (connection != null) {
                    if (result.errorCode == 0) {
                        // Pairs with kind 11, which stores the accessor and calls getRemoteService
                        // if already connected; whichever of the two finishes second makes the
                        // call.
                        setup.connected = true;
                        // Clients without sign-in fetch the service at once with no accessor; a
                        // SecurityException disconnects the client and reports a failure status
                        // with code 10.
                        if (!client.requiresSignIn()) {
                            try {
                                Set scopes;
                                if (client.requiresSignIn()) {
                                    scopes = client.requiredScopes;
                                } else {
                                    scopes = Collections.EMPTY_SET;
                                }
                                ((BaseApiClient) client).getRemoteService(null, scopes);
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                ((BaseApiClient) client).disconnect("Failed to get service from broker.");
                                connection.onConnectionFailed(new ConnectionStatus(10, null, null), null);
                            }
                        } else if (setup.connected) {
                            AccountAccessor accessor = setup.accountAccessor;
                            if (accessor != null) {
                                Set set2 = setup.scopes;
                                ((BaseApiClient) client).getRemoteService(accessor, set2);
                            }
                        }
                    } else {
                        connection.onConnectionFailed(result, null);
                    }
                }
                return;
            }
            case 11: {
                // Handles a sign-in reply: both the sign-in status and the account-resolve status
                // must be 0 to proceed, and finishSignIn runs on every path that returns normally.
                SignInResponse response = (SignInResponse) first;
                SignInHandler handler;
                handler = (SignInHandler) second;
                ConnectionStatus signInStatus = response.status;
                ConnectionStatus resolveStatus = null;
                if (signInStatus.errorCode == 0) {
                    ResolveAccountResult resolveResult = response.resolveResult;
                    Checks.checkNotNull(resolveResult);
                    resolveStatus = resolveResult.connectionStatus;

                    if (resolveStatus.errorCode == 0) {
                        ConnectionSetup setup = handler.setup;
                        IBinder iBinder = resolveResult.accessorBinder;
                        AccountAccessor accessor;
                        // A binder from this process yields its local accessor object, a remote
                        // one is wrapped in a proxy, and no binder gives no accessor.
                        if (iBinder == null) {
                            accessor = null;
                        } else {
                            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (queryLocalInterface instanceof AccountAccessor) {
                                accessor = (AccountAccessor) queryLocalInterface;
                            } else {
                                accessor = new AccountAccessorProxy(iBinder);
                            }
                        }


                        Set set2 = handler.scopes;
                        // Without both an accessor and scopes the sign-in fails with status code
                        // 4.
                        if (accessor != null && set2 != null) {
                            setup.accountAccessor = accessor;
                            setup.scopes = set2;
                            if (setup.connected) {
                                ((BaseApiClient) setup.client).getRemoteService(accessor, set2);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            setup.onSignInFailed(new ConnectionStatus(4, null, null));
                        }
                    } else {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + resolveStatus, new Exception());
                        handler.setup.onSignInFailed(resolveStatus);
                        handler.signInClient.finishSignIn();
                        return;
                    }
                } else {
                    handler.setup.onSignInFailed(signInStatus);
                }

                handler.signInClient.finishSignIn();
                return;
            }
            // Any other kind resumes the continuation in first on the scheduler in second.
            default: {
                ((PendingContinuation) first).resumeOn((SchedulerTarget) second);
            }
        }
    }


    /**
     * Only kind 0 gets a custom description: the callback is appended as a new tail entry of the
     * builder's list before rendering; other kinds use Object.toString.
     */
    public String toString() {
        switch (kind) {
            case 0: {
                DescriptionBuilder c = new DescriptionBuilder(TaskRunnable.class.getSimpleName());
                ResultCallback callback = (ResultCallback) second;
                ValueEntry entry = new ValueEntry(8);
                c.tail.next = entry;
                c.tail = entry;
                entry.value = callback;
                return c.toString();
            }
            default:
                return super.toString();
        }

    }

}
