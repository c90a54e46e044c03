/*
 * Robolectric tests for CameraTask, a class whose integer kind selects which wrapped delegate its
 * callbacks act on. Each test builds one kind with a real or fake delegate, drives onSuccess,
 * onFailure or a kind-specific method, and then checks the delegate's resulting state. Several
 * tests fire a callback more than once to show that only the first, or only the matching, outcome
 * has any effect. Camera devices, storage statistics and pointer icons come from Robolectric
 * shadows, so no hardware is involved.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk;

import apimanager.ClientRegistration;
import bridge.ReplyCallback;
import cam.ActionResult;
import cam.CanceledOperationException;
import cam.CloseableResource;
import clientsupport.RequestOptions;
import common.CursorMapping;
import compat.CharacteristicsCompat;
import compat.DeviceCompatApi28;
import compat.SessionCompatApi28;
import core.QuirkSet;
import core.SurfaceHandle;
import encoding.EncoderCore;
import functions.PendingAction;
import internal.CaptureSessionState;
import internal.SessionRegistry;
import load.ClearedState;
import load.CompletionHandle;
import load.FailedState;
import load.LoadStates;
import load.RankedState;
import messaging.EncoderCallbackHolder;
import messaging.MessengerClient;
import recording.FileOutputConfig;
import recording.RecorderCore;
import requests.PendingRequest;
import tasks.TaskExecutorHolder;
import tasks.TaskResultSource;
import views.CursorView;
import vision.VisionClient;
import vision.VisionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CameraTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a torch quirk from fake characteristics that advertise exactly the given
     * auto-exposure modes, so each assertion controls the mode list the quirk sees.
     */
    private static TorchFlashRequiredFor3aUpdateQuirk torchQuirk(int... aeModes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, aeModes);
        return new TorchFlashRequiredFor3aUpdateQuirk(new CharacteristicsCompat(characteristics));
    }

    @Test
    public void torchIsUsedUnlessAeModeFiveIsListed() {
        // Listing AE mode 5 turns torch use off, leaving it out turns it on, and an empty quirk
        // set also gives false.
        assertFalse(new CameraTask(new QuirkSet(List.of(torchQuirk(0, 1, 5))), 16).shouldUseTorchFor3a());
        assertTrue(new CameraTask(new QuirkSet(List.of(torchQuirk(0, 1))), 16).shouldUseTorchFor3a());
        assertFalse(new CameraTask(new QuirkSet(List.of()), 16).shouldUseTorchFor3a());
        CaptureSessionOnClosedNotCalledQuirk closed = new CaptureSessionOnClosedNotCalledQuirk();
        // With kind 3 and two quirks present, the delegate picked is the closed-not-called quirk,
        // not the torch quirk listed before it.
        assertSame(closed, new CameraTask(new QuirkSet(List.of(torchQuirk(), closed)), 3).delegate);
    }

    @Test
    public void sessionFailureReleasesDeferredSurfacesOnce() {
        SurfaceHandle surface = new SurfaceHandle();
        // Starting at two uses lets the test see exactly one release, because the count should
        // drop to one rather than zero.
        surface.useCount = 2;
        SessionRegistry registry = new SessionRegistry();
        CaptureSessionState session = new CaptureSessionState(registry, new ArrayList<>(List.of(surface)));
        registry.sessions.add(session);
        registry.closingSessions.add(session);
        CameraTask task = new CameraTask(3, session);
        // Success leaves the surfaces, the tracker and the registry untouched; only failure tears
        // the session down.
        task.onSuccess(null);
        assertEquals(2, surface.useCount);
        assertFalse(session.sessionTracker.finished);
        task.onFailure(new IllegalStateException());
        // Failing a second time must change nothing: the count still ends at one, so deferred
        // surfaces are released only once.
        task.onFailure(new IllegalStateException());
        assertEquals(1, surface.useCount);
        assertNull(session.deferredSurfaces);
        assertTrue(session.sessionTracker.finished);
        // Failure also removes the session from both the live and the closing lists held by the
        // registry.
        assertTrue(registry.sessions.isEmpty());
        assertTrue(registry.closingSessions.isEmpty());
    }

    @Test
    public void repliesNullOnSuccessAndTheErrorOnFailure() {
        // Kinds 6 and 7 share reply behaviour: success sends a one-element list holding null, and
        // failure sends the exception's simple class name followed by its message.
        for (int kind : new int[] {6, 7}) {
            List<Object> replies = new ArrayList<>();
            CameraTask task = new CameraTask(kind, (ReplyCallback) replies::add);
            task.onSuccess(null);
            task.onFailure(new IllegalArgumentException("bad"));
            // Arrays.asList and singletonList are used here because List.of rejects null elements.
            assertEquals(Arrays.asList(Collections.singletonList(null), List.of("IllegalArgumentException", "bad")), replies);
        }
    }

    @Test
    public void repliesValuesAndTreatsCancelAsNull() {
        List<Object> replies = new ArrayList<>();
        ReplyCallback reply = replies::add;
        ActionResult result = new ActionResult();
        new CameraTask(8, reply).onSuccess(result);
        // Kind 9 replies with 42 widened to a long, which is why 42L is expected, while kind 8
        // replies with the result object itself.
        new CameraTask(9, reply).onSuccess(42);
        for (int kind : new int[] {8, 9}) {
            // A CanceledOperationException is answered like success with a null value, while any
            // other failure gives the name and message pair.
            new CameraTask(kind, reply).onFailure(new CanceledOperationException("stopped"));
            new CameraTask(kind, reply).onFailure(new IOException("broken"));
        }
        List<Object> error = List.of("IOException", "broken");
        assertEquals(Arrays.asList(List.of(result), List.of(42L), Collections.singletonList(null), error,
                Collections.singletonList(null), error), replies);
    }

    @Test
    public void recordingEndFinishesWithItsCode() {
        RecorderCore recorder = new RecorderCore();
        recorder.pendingFinishCode = 3;
        CameraTask task = new CameraTask(17, recorder);
        // With no active recording, failure throws straight away, so a recording must exist before
        // either callback can finish it.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> task.onFailure(new IOException()));
        assertEquals("In-progress recording shouldn't be null", missing.getMessage());
        recorder.activeRecording = new RecorderCore.Recording();
        // Success finishes the recording with the recorder's pending finish code, 3 here.
        task.onSuccess(List.of());
        assertEquals(3, recorder.activeRecording.finishCode);
        recorder.activeRecording = new RecorderCore.Recording();
        // Failure with no stored error cause finishes the recording with code 8.
        task.onFailure(new IOException());
        assertEquals(8, recorder.activeRecording.finishCode);
        recorder.errorCause = new IOException();
        // A second failure on the same recording keeps its first code, 8, even though an error
        // cause now exists.
        task.onFailure(new IOException());
        assertEquals(8, recorder.activeRecording.finishCode);
        // With an error cause already set, a fresh recording is closed and finished with code 6
        // instead of 8.
        recorder.activeRecording = new RecorderCore.Recording();
        task.onFailure(new IOException());
        assertTrue(recorder.activeRecording.closed);
        assertEquals(6, recorder.activeRecording.finishCode);
    }

    @Test
    public void failureClosesAndSuccessRunsThePendingAction() {
        int[] closed = {0};
        int[] ran = {0};
        CameraTask close = new CameraTask(21, (CloseableResource) () -> closed[0]++);
        CameraTask run = new CameraTask(22, (PendingAction) () -> ran[0]++);
        // Kind 21 ignores success and closes on failure, while kind 22 ignores failure and runs
        // its action on success, so each counter ends at exactly one.
        close.onSuccess(null);
        close.onFailure(new IOException());
        run.onFailure(new IOException());
        run.onSuccess(null);
        assertEquals(1, closed[0]);
        assertEquals(1, ran[0]);
    }

    @Test
    public void encoderErrorsAreReportedByType() {
        // CodecException has no public constructor, so reflection builds one whose message is
        // codec.
        MediaCodec.CodecException codecError = ReflectionHelpers.callConstructor(MediaCodec.CodecException.class,
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "codec"));
        EncoderCore codecEncoder = new EncoderCore();
        CameraTask codecTask = new CameraTask(0, new EncoderCallbackHolder(codecEncoder));
        codecTask.onFailure(codecError);
        // A later failure on the same encoder does not overwrite the first error, message or type
        // it reported.
        codecTask.onFailure(new IOException("later"));
        assertEquals(1, codecEncoder.errorType);
        assertEquals("codec", codecEncoder.errorMessage);
        assertSame(codecError, codecEncoder.error);
        EncoderCore encoder = new EncoderCore();
        new CameraTask(0, new EncoderCallbackHolder(encoder)).onFailure(new IOException("disk"));
        // Non-codec failures are reported with error type 0, where a codec failure gave type 1,
        // and the message is still passed through.
        assertEquals(0, encoder.errorType);
        assertEquals("disk", encoder.errorMessage);
    }

    @Test
    public void visionRequestSendsOneOneWayTransaction() {
        List<Object> seen = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Rejects the transaction unless the caller wrote this exact interface token
                // first.
                data.enforceInterface("vision.IDetector");
                seen.addAll(List.of(code, flags));
                // Reads the presence marker: 1 means a bundle follows, anything else means the
                // options were null and nothing more was written.
                if (data.readInt() == 1) {
                    seen.add(data.readBundle().getString("mode"));
                } else {
                    seen.add("no options");
                }
                return true;
            }
        };
        VisionClient client = new VisionClient(new VisionService(remote, "vision.IDetector"));
        Bundle values = new Bundle();
        values.putString("mode", "fast");
        TaskResultSource source = new TaskResultSource();
        new CameraTask(0, new RequestOptions(values)).accept(client, source);
        new CameraTask(0, null).accept(client, new TaskResultSource());
        // Both calls use transaction code 1 with flag 1, the one-way flag, and the null options
        // write no bundle.
        assertEquals(List.of(1, 1, "fast", 1, 1, "no options"), seen);
        List<Object> results = new ArrayList<>();
        // The result source was completed with null, so a success listener added afterwards sees
        // null at once.
        source.task.addSuccessListener(TaskExecutorHolder.IMMEDIATE, results::add);
        assertEquals(Collections.singletonList(null), results);

        RemoteException gone = new RemoteException("gone");
        Binder failing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw gone;
            }
        };
        VisionClient failingClient = new VisionClient(new VisionService(failing, "vision.IDetector"));
        // A RemoteException thrown by the binder comes out of accept as the very same instance.
        assertSame(gone, assertThrows(RemoteException.class, () -> new CameraTask(0, null).accept(failingClient, new TaskResultSource())));
    }

    @Test
    public void attachCompleterKeepsTheHandle() {
        PendingRequest request = new PendingRequest("preview");
        CompletionHandle handle = new CompletionHandle();
        // attachCompleter stores the handle on the request and returns the request's label,
        // preview here.
        assertEquals("preview", new CameraTask(0, request).attachCompleter(handle));
        assertSame(handle, request.completer);
    }

    @Test
    public void systemCursorSetsThePointerIcon() {
        CursorView view = new CursorView(context);
        CameraTask task = new CameraTask(0, new CursorMapping(view));
        // Each known cursor name maps to its own pointer icon type, and an unknown name such as
        // sparkles gets the fallback type checked last.
        task.setSystemCursor("text");
        assertEquals(1008, view.getPointerIcon().getType());
        task.setSystemCursor("grab");
        assertEquals(1020, view.getPointerIcon().getType());
        task.setSystemCursor("sparkles");
        assertEquals(1000, view.getPointerIcon().getType());
    }

    @Test
    public void storageIsTheFolderFreeBytes() {
        // Registers fake statistics for /videos: 100 total blocks, 20 free and 10 available.
        ShadowStatFs.registerStats("/videos", 100, 20, 10);
        // Space is the available block count times block size, so 10 blocks rather than the 20
        // free ones; a file with no parent folder reports Long.MAX_VALUE.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, new CameraTask(new FileOutputConfig(new File("/videos/clip.mp4"))).getAvailableStorageBytes());
        assertEquals(Long.MAX_VALUE, new CameraTask(new FileOutputConfig(new File("clip.mp4"))).getAvailableStorageBytes());
    }

    @Test
    public void loadStateKeepsTheStrongerState() {
        CameraTask task = new CameraTask(1);
        // A new task of kind 1 starts from the shared initial state before any update.
        assertSame(LoadStates.INITIAL, task.getState());
        RankedState low = new RankedState(1);
        RankedState high = new RankedState(2);
        // A lower rank never replaces a higher one, so the later rank-1 state after rank 2 is
        // dropped.
        task.updateState(low);
        task.updateState(high);
        task.updateState(new RankedState(1));
        assertSame(high, task.getState());
        FailedState failed = new FailedState(3);
        task.updateState(failed);
        // A failed state stays in place even against a later state of rank 9.
        task.updateState(new RankedState(9));
        assertSame(failed, task.getState());

        CameraTask cleared = new CameraTask(1);
        // A cleared state gives way to any later state, even one ranked lower, here 1 after 5.
        cleared.updateState(new ClearedState(5));
        cleared.updateState(low);
        assertSame(low, cleared.getState());
        // Kind 28 made with the int-only constructor has no delegate at all.
        assertNull(new CameraTask(28).delegate);
    }

    @Test
    public void localizedStringFollowsTheLocale() {
        CameraTask task = new CameraTask(0, new LocaleResources(context));
        // No locale gives the default string, a language locale finds its translation, a regional
        // locale such as fr_CA falls back to its language, and an unknown key gives null.
        assertEquals("Camera", task.getLocalizedString("app_name", null));
        assertEquals("Caméra", task.getLocalizedString("app_name", "fr"));
        assertEquals("Caméra", task.getLocalizedString("app_name", "fr_CA"));
        assertNull(task.getLocalizedString("missing_key", null));
    }

    @Test
    public void otherConstructorsPickTheirKind() throws Exception {
        // The boolean constructor yields kind 25 with an AtomicBoolean delegate holding the value
        // passed in.
        CameraTask flag = new CameraTask(true);
        assertEquals(25, flag.kind);
        assertTrue(((AtomicBoolean) flag.delegate).get());

        CameraManager manager = context.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Handler handler = new Handler(Looper.getMainLooper());
        CameraDevice[] device = new CameraDevice[1];
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                device[0] = camera;
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
            }
        }, handler);
        // Opening the camera posts its callback to the main looper, so the looper must be idled
        // before device[0] is filled.
        shadowOf(Looper.getMainLooper()).idle();
        // A camera device plus a handler yields kind 5 and wraps the device in a compat object.
        CameraTask deviceTask = new CameraTask(device[0], handler);
        assertEquals(5, deviceTask.kind);
        assertSame(device[0], ((DeviceCompatApi28) deviceTask.delegate).value);

        CameraCaptureSession[] session = new CameraCaptureSession[1];
        device[0].createCaptureSession(List.of(), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession configured) {
                session[0] = configured;
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession failed) {
            }
        }, handler);
        // Session configuration is also delivered through the looper, hence the second idle before
        // the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(session[0]);
        // A capture session plus a handler yields kind 4, wrapping the session rather than the
        // device.
        CameraTask sessionTask = new CameraTask(session[0], handler);
        assertEquals(4, sessionTask.kind);
        assertSame(session[0], ((SessionCompatApi28) sessionTask.delegate).session);

        MessengerClient client = new MessengerClient();
        // A messenger client with a registration yields kind 11, delegating to the client itself.
        CameraTask messenger = new CameraTask(client, new ClientRegistration());
        assertEquals(11, messenger.kind);
        assertSame(client, messenger.delegate);
    }
}
