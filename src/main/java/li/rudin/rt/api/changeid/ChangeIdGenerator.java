/*
 * Lets a payload supply its own change id, used as the event type when it is sent.
 */
package li.rudin.rt.api.changeid;

public interface ChangeIdGenerator {

	String generateChangeId();

}
