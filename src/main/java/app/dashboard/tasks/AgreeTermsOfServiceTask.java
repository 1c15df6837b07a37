/*
 * Records that the user accepted the terms of service, then hides the terms dialog. invokeSuspend
 * opens the view model's private SharedPreferences file, stores true under termsPrefKey and
 * commits. It then posts false to showTermsDialog. create binds a fresh instance to the same view
 * model, and invoke runs that instance by calling invokeSuspend with Unit.
 * CheckAgreeTermsOfServiceTask reads the same file and key.
 */
package app.dashboard.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "io.supportvector.viewmodels.DashboardViewModel$agreeTermsOfService$1", f = "DashboardViewModel.kt", l = {}, m = "invokeSuspend")
public final class AgreeTermsOfServiceTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DashboardViewModel viewModel;

    public AgreeTermsOfServiceTask(DashboardViewModel dashboardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = dashboardViewModel;
    }

    @Override
    public Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new AgreeTermsOfServiceTask(this.viewModel, continuation);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((AgreeTermsOfServiceTask) (Continuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        // Rethrows if the resume value carries a failure, so the preference write only happens on
        // a normal start.
        ResultKt.throwOnFailure(obj);

        SharedPreferences.Editor editor = this.viewModel.context
                .getSharedPreferences(this.viewModel.prefsName, Context.MODE_PRIVATE)
                .edit();

        editor.putBoolean(this.viewModel.termsPrefKey, true);
        // commit blocks until the write finishes, and its boolean result is ignored.
        editor.commit();

        // Posts false only after the commit, so observers hide the dialog once acceptance is
        // stored.
        this.viewModel.showTermsDialog.postValue(false);
        return Unit.INSTANCE;
    }
}
