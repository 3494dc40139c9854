/*
 * Contract for sources that return raw personal-data and insurance-data bytes from a card. Each
 * call can fail at the terminal, smart card, health card, file-selection or read stage, and each
 * stage has its own BridgeException subclass.
 */
package evterix.general;

import evterix.exceptions.DataReadException;
import evterix.exceptions.InsuranceDataCommandException;
import evterix.exceptions.NoHealthCardException;
import evterix.exceptions.NoSmartCardException;
import evterix.exceptions.NoTerminalException;
import evterix.exceptions.PersonalDataCommandException;

public interface ByteProvidable {

    byte[] providePersonalData() throws
            NoSmartCardException,
            NoHealthCardException,
            PersonalDataCommandException,
            DataReadException,
            NoTerminalException;

    byte[] provideInsuranceData() throws
            NoSmartCardException,
            NoHealthCardException,
            InsuranceDataCommandException,
            DataReadException,
            NoTerminalException;
}
