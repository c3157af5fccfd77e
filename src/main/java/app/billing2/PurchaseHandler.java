package app.billing2;

import app.billing.BillingRepository;
import app.billing.BillingSetupHandler;
import app.billing.PurchaseResult;
import app.billing.PurchaseState;
import app.geo.ResultWrapper;
import app.mapping.ListMapper;
import app.model.PrayerKey;
import app.model.ProductDetails;

import app.coroutine.f_2;

import settings.PurchasePreferences;

/**
 * Each instance serves one fixed type, and a() and apply() both dispatch on it. Several types
 * behave identically.
 */
public final class PurchaseHandler implements ub.d_2, ub.c_2 {
    // Selects which of the bundled callbacks this instance performs.
    public final int type;
    public final BillingViewModel viewModel;

    public PurchaseHandler(BillingViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public void a(Object obj) {
        // The cast depends on type. Types 1 and 3 expect a PurchaseState, and all others expect a
        // Throwable. A value of the wrong class throws ClassCastException.
        switch (this.type) {
            case 0:
                handleError((Throwable) obj);
                return;
            case 1:
                handlePurchaseState((PurchaseState) obj);
                return;
            case 2:
                handleError((Throwable) obj);
                return;
            case 3:
                handlePurchaseState((PurchaseState) obj);
                return;
            default:
                handleError((Throwable) obj);
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                f_2.j((PrayerKey) obj, "it");
                // The key's value is not used further. Every call builds a new two-step chain over
                // the same billing repository.
                BillingRepository billingRepository = (BillingRepository) this.viewModel.billingRepository;
                BillingSetupHandler secondHandler = new BillingSetupHandler(billingRepository, 2);
                yb.b_2 secondStep = new yb.b_2(secondHandler, 0);
                BillingSetupHandler firstHandler = new BillingSetupHandler(billingRepository, 0);
                bc.a_2 firstStep = new bc.a_2(firstHandler, 0);
                ac.l_2 chain = new ac.l_2(1, firstStep, secondStep);
                return new bc.i_2(chain, ListMapper.INSTANCE, 0);
            case 1:
                PurchaseResult purchaseResult = (PurchaseResult) obj;
                f_2.j(purchaseResult, "it");
                String replaceText = dd.i_2.p0(purchaseResult.description, "\n", "");
                // The purchase status comes from the stored purchase state, not from
                // purchaseResult.
                return ResultWrapper.success(new ProductDetails(purchaseResult.name, replaceText, purchaseResult.price, BillingViewModel.mapPurchaseStatus(this.viewModel, ((PurchasePreferences) this.viewModel.preferences).getPurchaseState())));
            case 2:
                return mapState((PurchaseState) obj);
            default:
                return mapState((PurchaseState) obj);
        }
    }

    public void handlePurchaseState(PurchaseState purchaseState) {
        switch (this.type) {
            case 1: {
                f_2.j(purchaseState, "it");
                PurchasePreferences purchasePreferences = (PurchasePreferences) this.viewModel.preferences;
                // The state is stored under its enum name, so renaming a PurchaseState constant
                // changes what gets written and read back. The banner update runs only after the
                // write.
                purchasePreferences.sharedPreferences.edit().putString("PREFS_PURCHASE_STATE", purchaseState.name()).apply();
                this.viewModel.subscriptions.h(this.viewModel.shouldShowBanner());
                return;
            }
            // Besides storing the state, this branch also marks purchases as restored before
            // refreshing the banner.
            default: {
                f_2.j(purchaseState, "it");
                PurchasePreferences purchasePreferences = (PurchasePreferences) this.viewModel.preferences;
                purchasePreferences.sharedPreferences.edit().putString("PREFS_PURCHASE_STATE", purchaseState.name()).apply();
                ((PurchasePreferences) this.viewModel.preferences).sharedPreferences.edit().putBoolean("prefs_purchases_restored", true).apply();
                this.viewModel.subscriptions.h(this.viewModel.shouldShowBanner());
                return;
            }
        }
    }

    public void handleError(Throwable th) {
        // Every type sends the error to onRestoreError. Only the cast in a() differs.
        switch (this.type) {
            case 0:
                f_2.j(th, "it");
                BillingViewModel.onRestoreError(this.viewModel, th);
                return;
            case 2:
                f_2.j(th, "it");
                BillingViewModel.onRestoreError(this.viewModel, th);
                return;
            default:
                f_2.j(th, "it");
                BillingViewModel.onRestoreError(this.viewModel, th);
                return;
        }
    }

    public PrayerKey mapState(PurchaseState purchaseState) {
        switch (this.type) {
            case 2:
                f_2.j(purchaseState, "it");
                return BillingViewModel.mapPurchaseStatus(this.viewModel, purchaseState);
            default:
                f_2.j(purchaseState, "it");
                return BillingViewModel.mapPurchaseStatus(this.viewModel, purchaseState);
        }
    }
}
