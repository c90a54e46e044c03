/*
 * Bundles many small camera, recording, messaging and UI callbacks into one class. The int kind is
 * fixed by the constructor and picks the branch that onSuccess and onFailure run. delegate holds
 * the one object that branch acts on, such as a reply callback, a recorder, capture session state
 * or a quirk. The other methods each cast delegate to a single type, so each works only on
 * instances built with that type: setting a pointer icon, reading localized strings, reading free
 * storage, the torch-for-3A decision, and reading or updating a load state held in a StateHolder.
 * accept sends request options to a remote service over a binder, and attachCompleter hands a
 * completer to a pending request.
 */
package app.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.StatFs;
import android.view.PointerIcon;

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk;

import apimanager.ClientRegistration;
import apimanager.RemoteCallable;

import binder.RemoteProxy;

import bridge.Replies;
import bridge.ReplyCallback;
import bridge.Unreachable;

import cam.ActionResult;
import cam.CamLog;
import cam.CanceledOperationException;
import cam.CloseableResource;

import chain.CompletionCallback;

import checks.StateChecks;

import clientsupport.RequestOptions;

import collections.LookupMap;

import common.CursorMapping;
import common.SessionCompatBase;
import common.ValueEntry;

import compat.CharacteristicsCompat;
import compat.DeviceCompatApi28;
import compat.DeviceHandlerWrapper;
import compat.SessionCompatApi28;
import compat.SessionHandlerWrapper;

import app.concurrent.ResultCallback;

import core.QuirkSet;
import core.SurfaceHandle;

import encoding.EncoderCore;

import flow.StateHolder;

import functions.PendingAction;

import internal.CameraChecks;
import internal.CaptureSessionState;
import internal.SessionRegistry;

import io.flutter.view.p_2;

import lang.Equality;

import load.ClearedState;
import load.CompleterResolver;
import load.CompletionHandle;
import load.FailedState;
import load.LoadState;
import load.LoadStates;
import load.RankedState;

import messaging.EncoderCallbackHolder;
import messaging.MessengerClient;

import recording.FileOutputConfig;
import recording.RecorderCore;

import requests.PendingRequest;

import sentinel.Symbols;

import tasks.TaskResultSource;

import views.CursorView;

import vision.VisionClient;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callback and helper whose behaviour is selected by {@code kind}.
 */
public final class CameraTask implements CompletionCallback, ResultCallback, p_2, RemoteCallable, CompleterResolver {

    /**
     * Selects the branch taken in onSuccess and onFailure; constructors fix it together with the
     * delegate, and values with no case of their own fall to the default branch.
     */
    public final int kind;
    /**
     * Its runtime type depends on kind and the constructor used; each method casts it to the type
     * it needs, so calling a method that does not match the construction throws
     * ClassCastException.
     */
    public Object delegate;

    /**
     * Code 16 keeps the torch-for-3A quirk that shouldUseTorchFor3a reads; any other code keeps
     * the session-closed quirk, and shouldUseTorchFor3a treats a null quirk as no torch.
     */
    public CameraTask(QuirkSet quirks, int code) {
        this.kind = code;
        if (code != 16) {
            delegate = quirks.get(CaptureSessionOnClosedNotCalledQuirk.class);
        } else {
            delegate = quirks.get(TorchFlashRequiredFor3aUpdateQuirk.class);
        }
    }

    /**
     * Discards the failure; kind 22 routes onFailure here, so only success runs its action.
     */
    private void ignoreError(Throwable t) {}


    /**
     * Kinds 3, 21 and any unlisted kind ignore success; kinds 6 to 9 forward to the reply
     * callback, with 6 and 7 sending no value.
     */
    @Override
    public void onSuccess(Object result) {
        switch (kind){
            case 3: {
                return;
            }
            case 6: {
                Replies.sendSuccess(null, (ReplyCallback) this.delegate);
                return;
            }
            case 7: {
                Replies.sendSuccess(null, (ReplyCallback) this.delegate);
                return;
            }
            case 8: {
                Replies.sendSuccess((ActionResult) result, (ReplyCallback) this.delegate);
                return;
            }
            case 9: {
                // Widens the Integer result to long before replying; a result of any other type
                // fails the cast.
                Replies.sendSuccess(((Integer) result).longValue(), (ReplyCallback) this.delegate);
                return;
            }
            case 17: {
                CamLog.logDebug("Recorder", "Encodings end successfully.");
                RecorderCore recorder = (RecorderCore) this.delegate;
                // Finishes with the code the recorder stored beforehand, so a successful end adds
                // no code of its own.
                recorder.finishRecording(recorder.pendingFinishCode);
                return;
            }
            case 21: {
                return;
            }
            case 22: {
                ((PendingAction) this.delegate).run();
                return;
            }
            default: {
                return;
            }
        }
    }


    /**
     * Sends the request options to the remote service in one binder transaction and completes the
     * task without waiting for a reply.
     */
    @Override
    public void accept(Object client, Object completionArg) {
        try {
            TaskResultSource completion = (TaskResultSource) completionArg;
            RemoteProxy proxy = ((VisionClient) client).getService();
            RequestOptions options = (RequestOptions) this.delegate;

            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);

            // The layout after the interface token is a presence flag, then the options: 0 alone
            // for null, or 1 followed by the options' own parcel form.
            if (options == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                options.writeToParcel(parcel, 0);
            }

            try {
                // The one-way flag means no reply parcel is read and the result is set
                // to null right after sending.
                proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                // Recycled in finally so the parcel is released even when transact throws.
                parcel.recycle();
            }

            // Reached only when transact returns; any throwable, checked or not, leaves through
            // rethrowUnchecked unchanged, and the result then stays unset.
            completion.setResult(null);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public Object attachCompleter(CompletionHandle completer) {
        return ((PendingRequest) this.delegate).attach(completer);
    }

    /**
     * Maps a cursor name to a platform pointer icon and sets it on the view; for example
     * resizeLeft gives the horizontal double arrow, and an unknown name such as spin gives the
     * arrow.
     */
    public void setSystemCursor(String cursorName) {
        CursorView view = ((CursorMapping) this.delegate).cursorView;
        Integer defaultIcon = PointerIcon.TYPE_ARROW;
        // Cursor names mapped to PointerIcon types, built once.
        if (CursorMapping.systemCursors == null) {
            // The table is stored in the static CursorMapping.systemCursors, so all instances
            // share it; several names map to one icon, e.g. move and allScroll, or resizeLeft,
            // resizeRight and resizeColumn.
            LookupMap cursors = new LookupMap(0);
            cursors.put("alias", PointerIcon.TYPE_ALIAS);
            Integer allScroll = PointerIcon.TYPE_ALL_SCROLL;
            cursors.put("allScroll", allScroll);
            cursors.put("basic", defaultIcon);
            cursors.put("cell", PointerIcon.TYPE_CELL);
            cursors.put("click", PointerIcon.TYPE_HAND);
            cursors.put("contextMenu", PointerIcon.TYPE_CONTEXT_MENU);
            cursors.put("copy", PointerIcon.TYPE_COPY);
            Integer noDrop = PointerIcon.TYPE_NO_DROP;
            cursors.put("forbidden", noDrop);
            cursors.put("grab", PointerIcon.TYPE_GRAB);
            cursors.put("grabbing", PointerIcon.TYPE_GRABBING);
            cursors.put("help", PointerIcon.TYPE_HELP);
            cursors.put("move", allScroll);
            cursors.put("none", PointerIcon.TYPE_NULL);
            cursors.put("noDrop", noDrop);
            cursors.put("precise", PointerIcon.TYPE_CROSSHAIR);
            cursors.put("text", PointerIcon.TYPE_TEXT);
            Integer horizontalResize = PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW;
            cursors.put("resizeColumn", horizontalResize);
            Integer verticalResize = PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW;
            cursors.put("resizeDown", verticalResize);
            Integer upRightDiagonal = PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW;
            cursors.put("resizeDownLeft", upRightDiagonal);
            Integer upLeftDiagonal = PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW;
            cursors.put("resizeDownRight", upLeftDiagonal);
            cursors.put("resizeLeft", horizontalResize);
            cursors.put("resizeLeftRight", horizontalResize);
            cursors.put("resizeRight", horizontalResize);
            cursors.put("resizeRow", verticalResize);
            cursors.put("resizeUp", verticalResize);
            cursors.put("resizeUpDown", verticalResize);
            cursors.put("resizeUpLeft", upLeftDiagonal);
            cursors.put("resizeUpRight", upRightDiagonal);
            cursors.put("resizeUpLeftDownRight", upLeftDiagonal);
            cursors.put("resizeUpRightDownLeft", upRightDiagonal);
            cursors.put("verticalText", PointerIcon.TYPE_VERTICAL_TEXT);
            cursors.put("wait", PointerIcon.TYPE_WAIT);
            cursors.put("zoomIn", PointerIcon.TYPE_ZOOM_IN);
            cursors.put("zoomOut", PointerIcon.TYPE_ZOOM_OUT);
            CursorMapping.systemCursors = cursors;
        }
        // Names missing from the table fall back to the arrow icon.
        int iconType = CursorMapping.systemCursors.getOrDefault(cursorName, defaultIcon);
        view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), iconType));
    }

    /**
     * Kinds 8 and 9 report cancellation as a success with no value, while kinds 6 and 7 pass every
     * failure on as an error.
     */
    @Override
    public void onFailure(Throwable t) {
        switch (kind) {
            case 3: {
                CaptureSessionState session = (CaptureSessionState) this.delegate;
                // Surfaces held for a deferred setup have their use counts released under the
                // session lock, and the list is cleared so a repeat run does not decrement them
                // again.
                synchronized (session.lock) {
                    List<SurfaceHandle> surfaces = session.deferredSurfaces;
                    if (surfaces != null) {
                        for (SurfaceHandle surface : surfaces) {
                            surface.decrementUseCount();
                        }
                        session.deferredSurfaces = null;
                    }
                }
                // After the surfaces are released, the tracker is finished and the registry
                // notified; only then is the session dropped from the closing set, under the
                // registry's own lock.
                session.sessionTracker.finish();
                SessionRegistry registry = session.registry;
                registry.onSessionClosed(session);
                synchronized (registry.lock) {
                    registry.closingSessions.remove(session);
                }
                return;
            }
            case 6: {
                Replies.sendError(t, (ReplyCallback) this.delegate);
                return;
            }
            case 7: {
                Replies.sendError(t, (ReplyCallback) this.delegate);
                return;
            }
            case 8: {
                boolean canceled = t instanceof CanceledOperationException;
                ReplyCallback reply = (ReplyCallback) this.delegate;
                if (canceled) {
                    Replies.sendSuccess(null, reply);
                } else {
                    Replies.sendError(t, reply);
                }
                return;
            }
            case 9: {
                boolean canceled = t instanceof CanceledOperationException;
                ReplyCallback reply = (ReplyCallback) this.delegate;
                if (canceled) {
                    Replies.sendSuccess(null, reply);
                } else {
                    Replies.sendError(t, reply);
                }
                return;
            }
            case 17: {
                RecorderCore recorder = (RecorderCore) this.delegate;
                // Fails if no recording is active; a recording already closed needs no further
                // finish, so the error is then dropped.
                StateChecks.checkState("In-progress recording shouldn't be null", recorder.activeRecording != null);
                if (!recorder.activeRecording.closed) {
                    CamLog.logDebug("Recorder", "Encodings end with error: " + t);
                    // Picks one of two finish codes depending on whether the recorder already has
                    // an error cause stored.
                    recorder.finishRecording(recorder.errorCause == null ? 8 : 6);
                    return;
                }
                return;
            }
            case 21: {
                ((CloseableResource) this.delegate).close();
                return;
            }
            case 22: {
                ignoreError(t);
                return;
            }
            default: {
                EncoderCallbackHolder holder = (EncoderCallbackHolder) this.delegate;
                EncoderCore encoder = holder.encoder;
                // Codec exceptions are reported with code 1 and their message, any other failure
                // with code 0.
                if ((t instanceof MediaCodec.CodecException)) {
                    MediaCodec.CodecException codecException = (MediaCodec.CodecException) t;
                    encoder.reportError(1, codecException.getMessage(), codecException);
                    return;
                } else {
                    encoder.reportError(0, t.getMessage(), t);
                }
            }
        }
    }

    /**
     * Reads the free bytes on the volume holding the output file's parent directory; any runtime
     * error, such as a file with no parent leading to a NullPointerException, is logged and
     * answered with Long.MAX_VALUE.
     */
    public long getAvailableStorageBytes() {
        FileOutputConfig options = (FileOutputConfig) this.delegate;
        try {
            if (!(options instanceof FileOutputConfig)) {
                throw new AssertionError("Unknown OutputOptions: " + options);
            }
            File file = options.settings.file.getParentFile();
            String path = file.getPath();
            return new StatFs(path).getAvailableBytes();
        } catch (RuntimeException e) {
            CamLog.logWarning("OutputStorageImpl", "Fail to access the available bytes.", e);
            return Long.MAX_VALUE;
        }
    }


    /**
     * Reads the holder's state through its static accessor and maps the Symbols.NULL sentinel back
     * to null.
     */
    public LoadState getState() {
        StateHolder holder = (StateHolder) this.delegate;
        holder.getClass();
        Object obj = StateHolder.STATE.get(holder);
        return (LoadState) (obj == Symbols.NULL ? null : obj);
    }


    /**
     * Looks up a string resource by name, optionally in another locale, and returns null when no
     * resource has that name.
     */
    public String getLocalizedString(String key, String locale) {
        Context context = ((LocaleResources) this.delegate).context;
        Context localizedContext;
        if (locale != null) {
            Locale requestedLocale = LocaleResources.localeFromString(locale);
            // Works on a copy of the current configuration, so changing the locale leaves the
            // context's own configuration as it was.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(requestedLocale);
            localizedContext = context.createConfigurationContext(configuration);
        } else {
            localizedContext = context;
        }

        // The package name comes from the original context; the localized context only changes
        // which translation is returned.
        String packageName = context.getPackageName();

        // getIdentifier returns 0 for an unknown name, which yields null here.
        int id = localizedContext.getResources().getIdentifier(key, "string", packageName);
        if (id != 0) {
            return localizedContext.getResources().getString(id);
        }
        return null;
    }


    /**
     * Every answer is logged. For example, on API 27 the answer is true; on API 30 it is true
     * unless the queried AE mode is external flash.
     */
    public boolean shouldUseTorchFor3a() {
        TorchFlashRequiredFor3aUpdateQuirk quirk = (TorchFlashRequiredFor3aUpdateQuirk) this.delegate;
        boolean useTorch = false;
        if (quirk != null) {
            CharacteristicsCompat characteristics = quirk.characteristics;
            boolean modeMatches = true;
            // Torch is used unless the API level is 28 or higher and the queried mode is external
            // flash; without the quirk it is never used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    || CameraChecks.queryMode(characteristics, CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH)
                    != CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH) {
                modeMatches = false;
            }
            useTorch = !modeMatches;
        }

        CamLog.logDebug("UseFlashModeTorchFor3aUpdate", "shouldUseFlashModeTorch: " + useTorch);
        return useTorch;
    }

    /**
     * Kind 25 keeps a mutable flag in an AtomicBoolean.
     */
    public CameraTask(boolean value) {
        this.kind = 25;
        this.delegate = new AtomicBoolean(value);
    }

    /**
     * Replaces the held load state with value according to a precedence rule; getClass makes a
     * null value throw before anything is read.
     */
    public void updateState(LoadState value) {
        value.getClass();

        StateHolder holder = (StateHolder) this.delegate;
        Object current;
        Object next;
        // Retries until the new state is swapped in atomically.
        do {
            holder.getClass();
            current = StateHolder.STATE.get(holder);
            next = Symbols.NULL;
            if (current == next) {
                current = null;
            }
            LoadState state = (LoadState) current;
            // Cleared or initial states are always replaced. A ranked state is replaced only by a
            // value of strictly higher priority, e.g. 3 replaces 2 but 2 does not replace 2. A
            // failed state is kept, and any other state ends in Unreachable.fail.
            if (state instanceof ClearedState ? false : !Equality.areEqual(state, LoadStates.INITIAL)) {
                if (!(state instanceof RankedState)) {
                    if (!(state instanceof FailedState)) {
                        Unreachable.fail();
                        return;
                    }
                } else if (value.priority > state.priority) {
                    state = value;
                }
            } else {
                state = value;
            }
            // Restores the sentinel that null stood for, so the compare is made against the exact
            // object read from the holder.
            if (current == null) {
                current = next;
            }
            if (state != null) {
                next = state;
            }
        } while (!holder.compareAndSet(current, next));
    }

    /**
     * Kind 11 keeps only the messenger client as delegate.
     */
    public CameraTask(MessengerClient client, ClientRegistration registration) {
        this.kind = 11;
        this.delegate = client;
    }

    /**
     * Code 28 leaves delegate null; every other code starts a StateHolder at the initial load
     * state, which getState and updateState then use.
     */
    public CameraTask(int code) {
        this.kind = code;
        switch (code) {
            case 28:
                return;
            default:
                delegate = new StateHolder(LoadStates.INITIAL);
                return;
        }
    }

    /**
     * getClass makes a null argument throw before it is stored as the delegate for kind 18.
     */
    public CameraTask(FileOutputConfig options) {
        this.kind = 18;
        options.getClass();
        this.delegate = options;
    }

    /**
     * General form: the caller must pair code with a delegate of the type that code's branches
     * cast to.
     */
    public CameraTask(int code, Object delegate) {
        this.kind = code;
        this.delegate = delegate;
    }

    /**
     * From API 28 the session wrapper is built without a handler; below that the handler is
     * wrapped and passed along.
     */
    public CameraTask(CameraCaptureSession session, Handler handler) {
        this.kind = 4;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            delegate = new SessionCompatApi28(session, null);
        } else {
            delegate = new SessionCompatBase(session, new SessionHandlerWrapper(handler));
        }
    }

    /**
     * Only the API 28 path checks device for null; the older path stores the device with its
     * wrapped handler in a ValueEntry.
     */
    public CameraTask(CameraDevice device, Handler handler) {
        this.kind = 5;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            delegate = new DeviceCompatApi28(Objects.requireNonNull(device), null);
        } else {
            delegate = new ValueEntry(device, new DeviceHandlerWrapper(handler));
        }
    }

    /**
     * Throws a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the declared
        // return type lets callers write throw rethrowUnchecked(...) so the compiler sees the path
        // end.
        throw (T) thrown;
    }

}
