package app.socket.handlers;

import androidx.recyclerview.widget.RecyclerView;

import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.fenretec.camera.models.ItemPhoneViewerData;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.fenretec.camera.activity.viewer.ListCameraActivity$MessageHandler$pongViewer$1$2", f = "ListCameraActivity.kt", l = {}, m = "invokeSuspend")
public final class PongNotifyCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final int position;
    public final ListCameraActivity activity;
    public final ItemPhoneViewerData item;

    public PongNotifyCoroutine(ListCameraActivity listCameraActivity, int i, ItemPhoneViewerData itemPhoneViewerData, Continuation<? super PongNotifyCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.activity = listCameraActivity;
        this.position = i;
        this.item = itemPhoneViewerData;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        ListCameraActivity listCameraActivity = this.activity;
        int i = this.position;
        ItemPhoneViewerData itemPhoneViewerData = this.item;
        return (Continuation) new PongNotifyCoroutine(listCameraActivity, i, itemPhoneViewerData, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((PongNotifyCoroutine) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(obj);
        RecyclerView.Adapter adapter = this.activity.viewerCameraAdapter;
        if (adapter != null) {
            // The position is not checked against items. A position that went out of date after a
            // removal would refresh the wrong row or fall out of range.
            adapter.notifyItemRangeChanged(this.position, 1, this.item);
            return Unit.INSTANCE;
        }
        // A missing adapter throws here instead of being silently skipped.
        Intrinsics.throwUninitializedPropertyAccessException("viewerCameraAdapter");
        throw null;
    }
}
