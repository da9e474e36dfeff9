package app.socket.handlers;

import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.ItemPhoneViewerData;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.fenretec.camera.activity.viewer.ListCameraActivity$MessageHandler$onMessage$1$3", f = "ListCameraActivity.kt", l = {}, m = "invokeSuspend")
public final class ZoomUpdateCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final JSONObject data;
    public final ListCameraActivity activity;

    public ZoomUpdateCoroutine(ListCameraActivity listCameraActivity, JSONObject jSONObject, Continuation<? super ZoomUpdateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.activity = listCameraActivity;
        this.data = jSONObject;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        ListCameraActivity listCameraActivity = this.activity;
        JSONObject jSONObject = this.data;
        return (Continuation) new ZoomUpdateCoroutine(listCameraActivity, jSONObject, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((ZoomUpdateCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            String cameraId = this.data.getString("_id");
            Intrinsics.checkNotNullExpressionValue(cameraId, "data.getString(\"_id\")");
            int indexOfCamera = ListCameraActivity.indexOfCamera(this.activity, cameraId);
            // Ids that are not in the list are ignored.
            if (indexOfCamera != -1) {
                ItemPhoneViewerData itemPhoneViewerData = (ItemPhoneViewerData) this.activity.items.get(indexOfCamera);
                Camera camera = itemPhoneViewerData.getCamera();
                // The zoom is read as a string and parsed. For example, "1.5" becomes 1.5f, and a
                // JSON number is turned into its string first. Non-numeric text throws
                // NumberFormatException.
                String string = this.data.getString("currentZoom");
                Intrinsics.checkNotNullExpressionValue(string, "data.getString(\"currentZoom\")");
                // No rebind is requested, so the row shows the new zoom only after its next bind.
                camera.setCurrentZoom(Float.parseFloat(string));
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
