/*
 * Plain public-field holder for two phone numbers and two person entries, with no checks on any
 * value.
 */
package cneb.app.module.entity;

public class EmergencyContact {

	public String num1;
	public String num2;
	public String person1;
	public String person2;

}
