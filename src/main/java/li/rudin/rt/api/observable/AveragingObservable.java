/*
 * Observable that publishes the mean of the most recent samples inputs instead of each raw input.
 */
package li.rudin.rt.api.observable;

import java.util.LinkedList;

public class AveragingObservable extends Observable<Double> {

	private final int samples;
	private final LinkedList<Double> values = new LinkedList<>();

	public AveragingObservable(int samples) {
		this.samples = samples;
	}

	@Override
	public synchronized void set(Double sample) {
		values.add(sample);
		// With a window of 2, setting 1, 3 and 7 leaves 3 and 7, so the mean is 5.
		if(values.size() > samples) values.removeFirst();
		double sum = 0;
		for(double v : values) sum += v;
		super.set(sum / values.size());
	}
}
