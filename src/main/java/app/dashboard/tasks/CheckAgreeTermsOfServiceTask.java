/*
 * Decides whether the terms dialog should be shown by reading the acceptance flag that
 * AgreeTermsOfServiceTask writes, from the same preferences file and key. It posts the negated
 * flag to showTermsDialog.
 */
package app.dashboard.tasks;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "io.supportvector.viewmodels.DashboardViewModel$checkIfAgreeTermsOfService$1", f = "DashboardViewModel.kt", l = {}, m = "invokeSuspend")
public final class CheckAgreeTermsOfServiceTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DashboardViewModel viewModel;

    public CheckAgreeTermsOfServiceTask(DashboardViewModel dashboardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = dashboardViewModel;
    }

    @Override
    public Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new CheckAgreeTermsOfServiceTask(this.viewModel, continuation);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((CheckAgreeTermsOfServiceTask) (Continuation) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);

        // A missing key defaults to false, so a first run counts as not accepted.
        boolean isAccepted = this.viewModel.context
                .getSharedPreferences(this.viewModel.prefsName, Context.MODE_PRIVATE)
                .getBoolean(this.viewModel.termsPrefKey, false);

        // Inverts the flag. With no stored key, isAccepted is false and true is posted, which
        // shows the dialog. After acceptance has stored true, false is posted.
        this.viewModel.showTermsDialog.postValue(!isAccepted);
        return Unit.INSTANCE;
    }
}
