package app.rx;

import app.source.ObservableSource;

/**
 * Factory entry point that delegates to ObservableCreator; the wildcard lets a source of any
 * subtype of T be used.
 */
public final class ObservableFactory extends RxBase {

    public static <T> Observable<T> create(ObservableSource<? extends T> source){
        return ObservableCreator.create(source);
    }

}
