/*
 * Checked exception carrying only a message, thrown for unsupported device operations.
 */
package app.ble;

public class DeviceException extends Exception
{

	public DeviceException(String string)
	{
		super(string);
	}

}
