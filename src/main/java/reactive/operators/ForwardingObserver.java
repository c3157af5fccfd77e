/*
 * Passes every signal from an upstream to a downstream unchanged, while acting as the disposable
 * the downstream holds. Kind 0 treats the downstream as an Observer and forwards items. Any other
 * kind treats it as a CompletableObserver, drops onNext, and forwards only subscription, error and
 * completion. dispose goes straight to the stored upstream.
 */
package reactive.operators;

import app.geo.CompletableObserver;
import app.geo.Observer;

import disposables.DisposableHolder;

import helpers.DisposableHelper;

public final class ForwardingObserver implements Observer, DisposableHolder {
    /**
     * Set in onSubscribe and used only by dispose.
     */
    public DisposableHolder upstream;

    public final Object downstream;



    @Override
    public void dispose() {
         int kind = this.kind;
         switch (kind) {
              case 0:
                  upstream.dispose();
                  break;
              default:
                  upstream.dispose();
         }
    }


    public final int kind;


    @Override
    public void onNext(Object value) {
        int kind = this.kind;
        switch (kind) {
         case 0: {
          ((Observer) this.downstream).onNext(value);
          break;
         }
            // A completable downstream has no item callback, so items are dropped for every kind
            // other than 0.
            default:
                break;
        }
    }


    @Override
    public void onError(Throwable error) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                ((Observer) this.downstream).onError(error);
                break;
            default:
                ((CompletableObserver) this.downstream).onError(error);
                break;
        }
      }


    @Override
    public void onSubscribe(DisposableHolder d) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                // Kind 0 keeps d only when DisposableHelper.validate approves it against the
                // current upstream; other kinds store it without that check.
                if (DisposableHelper.validate(this.upstream, d)) {
                   // The downstream receives this wrapper, not d, so disposal always goes through
                   // dispose here.
                   this.upstream = d;
                    ((Observer) this.downstream).onSubscribe(this);
                }
                break;
            default:
                this.upstream = d;
                ((CompletableObserver) this.downstream).onSubscribe(this);
        }

    }

    @Override
    public void onComplete() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                ((Observer) this.downstream).onComplete();
                break;
            default:
                ((CompletableObserver) this.downstream).onComplete();
                break;
        }

    }


    public ForwardingObserver(Object downstream, int kind) {
        this.kind = kind;
        this.downstream = downstream;
    }

}
