package app.socket.handlers;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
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

import logging.Logger;

@DebugMetadata(c = "com.fenretec.camera.activity.viewer.ListCameraActivity$MessageHandler$onMessage$1$1", f = "ListCameraActivity.kt", l = {}, m = "invokeSuspend")
public final class CameraUpsertCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final JSONObject data;
    public final ListCameraActivity activity;

    public CameraUpsertCoroutine(JSONObject jSONObject, ListCameraActivity listCameraActivity, Continuation<? super CameraUpsertCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.data = jSONObject;
        this.activity = listCameraActivity;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        JSONObject jSONObject = this.data;
        ListCameraActivity listCameraActivity = this.activity;
        return (Continuation) new CameraUpsertCoroutine(jSONObject, listCameraActivity, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((CameraUpsertCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            RecyclerView.Adapter adapter;
            ResultKt.throwOnFailure(obj);
            Object fromJson = new Gson().fromJson(this.data.getString("phoneObject"), Camera.class);
            Intrinsics.checkNotNullExpressionValue(fromJson, "gson.fromJson(\n         …                        )");
            Camera camera = (Camera) fromJson;
            String cameraId = camera.get_id();
            // The id must be non-null, or a NullPointerException is thrown before the list lookup.
            Intrinsics.checkNotNull(cameraId);
            int indexOfCamera = ListCameraActivity.indexOfCamera(this.activity, cameraId);
            if (indexOfCamera != -1) {
                ((ItemPhoneViewerData) this.activity.items.get(indexOfCamera)).setCamera(camera);
                Logger.INSTANCE.log("notifyItemChanged");
                adapter = this.activity.viewerCameraAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                    throw null;
                }
                // The row gets a full rebind without a payload, unlike the payload updates in the
                // other handlers.
                adapter.notifyItemChanged(indexOfCamera);
            } else {
                Logger.INSTANCE.log("notifyItemInserted");
                // The first camera in an empty list is followed by addAdItem. The whole data set
                // is then reported changed, not a single insert.
                if (this.activity.items.size() == 0) {
                    this.activity.items.add(new ItemPhoneViewerData(camera));
                    this.activity.addAdItem();
                    adapter = this.activity.viewerCameraAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                        throw null;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    this.activity.items.add(new ItemPhoneViewerData(camera));
                    adapter = this.activity.viewerCameraAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
                        throw null;
                    }
                    // The position is size - 1 after the append. For example, 3 items after the
                    // add gives an insert at index 2 with count 1.
                    adapter.notifyItemRangeInserted(this.activity.items.size() - 1, 1);
                }
            }
            // The empty view is shown exactly when items is empty after the update.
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
