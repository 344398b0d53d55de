package app.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Factory entry point that delegates to Observable.wrap; the wildcard lets a source of any
 * subtype of T be used.
 */
public final class ObservableFactory {

    public static <T> Observable<T> create(ObservableSource<? extends T> source){
        return Observable.wrap((ObservableSource<T>) source);
    }

}
