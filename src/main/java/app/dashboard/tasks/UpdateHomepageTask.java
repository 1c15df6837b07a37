/*
 * Loads the homepage from the view model's apiClient and publishes its products as a list to the
 * products holder. A null product array leaves products at its previous value. Any exception is
 * printed and swallowed, so the coroutine still completes with Unit. As in the other tasks, create
 * and invoke build and run a fresh instance bound to the same view model.
 */
package app.dashboard.tasks;

import io.supportvector.client.models.HomepageResp;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "io.supportvector.viewmodels.DashboardViewModel$updateHomepage$1", f = "DashboardViewModel.kt", l = {}, m = "invokeSuspend")
public final class UpdateHomepageTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DashboardViewModel viewModel;

    public UpdateHomepageTask(DashboardViewModel dashboardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = dashboardViewModel;
    }

    @Override
    public Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new UpdateHomepageTask(this.viewModel, continuation);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((UpdateHomepageTask) (Continuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);

        try {
            // getHomepage is called directly in the body, so it runs on whichever thread executes
            // this coroutine.
            HomepageResp response = viewModel.apiClient.getHomepage();
            // An empty array still passes this check and posts an empty list.
            if (response.getProducts() != null)
                viewModel.products.postValue(ArraysKt.toList(response.getProducts()));
        } catch (Exception ex) {
            // A failed fetch or a failed conversion is swallowed, so observers keep the old
            // product list.
            ex.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
