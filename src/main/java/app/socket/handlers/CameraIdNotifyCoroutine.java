package app.socket.handlers;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretec.camera.activity.viewer.ListCameraActivity;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.fenretec.camera.activity.viewer.ListCameraActivity$MessageHandler$onMessage$1$5", f = "ListCameraActivity.kt", l = {}, m = "invokeSuspend")
public final class CameraIdNotifyCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ListCameraActivity activity;
    public final JSONObject data;

    public CameraIdNotifyCoroutine(ListCameraActivity listCameraActivity, JSONObject jSONObject, Continuation<? super CameraIdNotifyCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.activity = listCameraActivity;
        this.data = jSONObject;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        ListCameraActivity listCameraActivity = this.activity;
        JSONObject jSONObject = this.data;
        return (Continuation) new CameraIdNotifyCoroutine(listCameraActivity, jSONObject, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((CameraIdNotifyCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            RecyclerView.Adapter adapter;
            ResultKt.throwOnFailure(obj);
            // The camera is looked up by "_id". A missing key throws JSONException, which is
            // rethrown unchecked.
            String cameraId = this.data.getString("_id");
            Intrinsics.checkNotNullExpressionValue(cameraId, "data.getString(\"_id\")");
            int indexOfCamera = ListCameraActivity.indexOfCamera(this.activity, cameraId);
            // Ids that are not in the list are ignored.
            if (indexOfCamera != -1) {
                adapter = this.activity.viewerCameraAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                    throw null;
                }
                // The raw JSON is the payload here. The CameraChange handler passes an
                // ItemPhoneViewerData instead, so the adapter receives payloads of both types.
                adapter.notifyItemRangeChanged(indexOfCamera, 1, this.data);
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
