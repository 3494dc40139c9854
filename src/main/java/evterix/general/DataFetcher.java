/*
 * Contract for a component that reads all card data and returns it as one string; its exceptions
 * cover decompression as well as card selection and read failures.
 */
package evterix.general;

import evterix.exceptions.DataReadException;
import evterix.exceptions.DecompressingException;
import evterix.exceptions.InsuranceDataCommandException;
import evterix.exceptions.NoHealthCardException;
import evterix.exceptions.PersonalDataCommandException;

public interface DataFetcher {

    String readAllData() throws
            DecompressingException,
            NoHealthCardException,
            PersonalDataCommandException,
            DataReadException,
            InsuranceDataCommandException;
}
