package app.socket.handlers;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.models.Camera;
import com.fenretec.camera.models.ItemPhoneViewerData;
import com.fenretec.camera.models.Type;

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

@DebugMetadata(c = "com.fenretec.camera.activity.viewer.ListCameraActivity$MessageHandler$onMessage$1$2", f = "ListCameraActivity.kt", l = {}, m = "invokeSuspend")
public final class CameraChangeCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final JSONObject data;
    public final ListCameraActivity activity;

    public CameraChangeCoroutine(JSONObject jSONObject, ListCameraActivity listCameraActivity, Continuation<? super CameraChangeCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.data = jSONObject;
        this.activity = listCameraActivity;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        JSONObject jSONObject = this.data;
        ListCameraActivity listCameraActivity = this.activity;
        return (Continuation) new CameraChangeCoroutine(jSONObject, listCameraActivity, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((CameraChangeCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            RecyclerView.Adapter adapter;
            ResultKt.throwOnFailure(obj);
            // "phoneObject" holds the camera as a JSON string. A missing key throws JSONException,
            // which is rethrown unchecked below.
            Object fromJson = new Gson().fromJson(this.data.getString("phoneObject"), Camera.class);
            Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(\n       …                        )");
            Camera camera = (Camera) fromJson;
            String cameraId = camera.get_id();
            // A camera without an id fails here with a NullPointerException, before the list is
            // touched.
            Intrinsics.checkNotNull(cameraId);
            int indexOfCamera = ListCameraActivity.indexOfCamera(this.activity, cameraId);
            // -1 means the camera is not listed, so only the empty view is updated.
            if (indexOfCamera != -1) {
                ((ItemPhoneViewerData) this.activity.items.get(indexOfCamera)).setCamera(camera);
                if (camera.getType() == Type.VIEWER.getValue()) {
                    // With exactly two items and no premium, the whole list is cleared instead of
                    // removing this one camera.
                    if (this.activity.items.size() != 2 || this.activity.premium) {
                        // The entry is removed by object. The removal must come before
                        // notifyItemRemoved so the adapter sees the new size.
                        this.activity.items.remove(this.activity.items.get(indexOfCamera));
                        adapter = this.activity.viewerCameraAdapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                            throw null;
                        }
                        adapter.notifyItemRemoved(indexOfCamera);
                    } else {
                        ArrayList<Object> arrayList = this.activity.items;
                        // Passing the list to its own removeAll empties it. Every row went, so the
                        // whole data set is reported changed.
                        arrayList.removeAll(arrayList);
                        adapter = this.activity.viewerCameraAdapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                            throw null;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter = this.activity.viewerCameraAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                        throw null;
                    }
                    // The item is passed as a payload so the adapter can rebind just the changed
                    // parts of this one row.
                    adapter.notifyItemRangeChanged(indexOfCamera, 1, this.activity.items.get(indexOfCamera));
                }
            }
            // This runs whether or not the camera was found. The empty view is visible exactly
            // when items is empty.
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
