package app.socket.handlers;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretec.camera.activity.viewer.ListCameraActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.fenretec.camera.activity.viewer.ListCameraActivity$MessageHandler$onMessage$1$4", f = "ListCameraActivity.kt", l = {}, m = "invokeSuspend")
public final class CameraRemoveCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ListCameraActivity activity;
    public final JSONObject data;

    public CameraRemoveCoroutine(ListCameraActivity listCameraActivity, JSONObject jSONObject, Continuation<? super CameraRemoveCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.activity = listCameraActivity;
        this.data = jSONObject;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        ListCameraActivity listCameraActivity = this.activity;
        JSONObject jSONObject = this.data;
        return (Continuation) new CameraRemoveCoroutine(listCameraActivity, jSONObject, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((CameraRemoveCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            RecyclerView.Adapter adapter;
            ResultKt.throwOnFailure(obj);
            // This message keys on "idCamera", not on "_id" as the other list handlers do.
            String cameraId = this.data.getString("idCamera");
            Intrinsics.checkNotNullExpressionValue(cameraId, "data.getString(\"idCamera\")");
            int indexOfCamera = ListCameraActivity.indexOfCamera(this.activity, cameraId);
            if (indexOfCamera != -1) {
                // This follows the same rule as the VIEWER branch of CameraChangeCoroutine: with
                // two items and no premium, the list is emptied instead.
                if (this.activity.items.size() != 2 || this.activity.premium) {
                    // The entry is removed by object, then notifyItemRemoved is called with the
                    // same index. Keeping this order keeps the adapter count in step with items.
                    this.activity.items.remove(this.activity.items.get(indexOfCamera));
                    adapter = this.activity.viewerCameraAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                        throw null;
                    }
                    adapter.notifyItemRemoved(indexOfCamera);
                } else {
                    ArrayList<Object> arrayList = this.activity.items;
                    // Passing the list to its own removeAll clears it, so the whole data set is
                    // reported changed.
                    arrayList.removeAll(arrayList);
                    adapter = this.activity.viewerCameraAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                        throw null;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // This is evaluated even when the id was not found, so it also corrects an out-of-date
            // empty view.
            if (!this.activity.items.isEmpty()) {
                ViewGroup viewGroup = this.activity.mEmptyView;
                if (viewGroup != null) {
                    viewGroup.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mEmptyView");
                    throw null;
                }
            } else {
                ViewGroup viewGroup = this.activity.mEmptyView;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mEmptyView");
                    throw null;
                }
                viewGroup.setVisibility(View.VISIBLE);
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
