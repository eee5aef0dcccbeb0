package com.letv.rx.util.async;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;

/**
 * Runs a function off the main thread and hands its result over as an Observable.
 */
public class Async {

	/**
	 * Calls func once, at once, on Schedulers.io(). The Observable emits its result (or its error)
	 * and completes; a subscriber that comes after the call has ended still gets the result.
	 */
	public static <T> Observable<T> start(final Func0<T> func) {
		final AsyncSubject<T> subject = AsyncSubject.create();
		final Scheduler.Worker worker = Schedulers.io().createWorker();
		worker.schedule(new Action0() {
			@Override
			public void call() {
				try {
					subject.onNext(func.call());
					subject.onCompleted();
				} catch (Throwable e) {
					subject.onError(e);
				} finally {
					worker.unsubscribe();
				}
			}
		});
		return subject;
	}
}
