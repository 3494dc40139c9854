/*
 * Template for reading a card's personal and insurance data. Subclasses supply the low-level
 * connect, select and chunked-read steps, and both provide methods call them in a fixed order:
 * connect, select the health card file, select the data file, then read. The data file's selection
 * response yields either a length or a start and end offset, and readData gathers the bytes in
 * chunks.
 */
package evterix.general;

import evterix.exceptions.DataReadException;
import evterix.exceptions.InsuranceDataCommandException;
import evterix.exceptions.NoHealthCardException;
import evterix.exceptions.NoSmartCardException;
import evterix.exceptions.NoTerminalException;
import evterix.exceptions.PersonalDataCommandException;

import java.util.ArrayList;

public abstract class ByteProvider implements ByteProvidable{

    protected abstract void connect() throws
            NoSmartCardException,
            NoTerminalException;

    protected abstract byte [] selectHealthCardFile() throws
            NoHealthCardException;

    protected abstract byte[] selectPersonalDataFile() throws
            PersonalDataCommandException;

    protected abstract byte[] selectInsuranceDataFile() throws
            InsuranceDataCommandException ;

    protected abstract byte[] readDataFromTo(int position, int length) throws
            DataReadException ;


    /**
     * Reads length bytes from position begin on: the loop stops once that many bytes are
     * collected.
     */
    protected byte[] readData(final int begin, final int length) throws
            DataReadException {
        ArrayList<Byte> data = new ArrayList<Byte>();
        // Each readDataFromTo call asks for at most 255 bytes, so length 600 from offset 2 reads
        // 255 at 2, 255 at 257, then 90 at 512.
        int readingLimit = 255;
        int currentPosition = begin;
        while (data.size() < length) {
            int leftData = length - data.size();
            int readingLength = Math.min(leftData, readingLimit);
            byte[] chunk = readDataFromTo(currentPosition, readingLength);
            currentPosition += readingLength;
            for (byte toInsert : chunk)
                data.add(toInsert);
        }

        byte[] completeFile = new byte[data.size()];
        for (int i = 0 ; i < data.size() ; i++)
            completeFile[i] = data.get(i);
        return completeFile;
    }

    @Override
    public byte[] providePersonalData() throws
            NoSmartCardException,
            NoTerminalException,
            NoHealthCardException,
            PersonalDataCommandException,
            DataReadException{
        // Connecting and selecting the health card file must come before the data file is
        // selected; the health card selection response is discarded.
        connect();
        selectHealthCardFile();

        byte[] pdResponseData = selectPersonalDataFile();
        // The first two response bytes form a big-endian length, so 0x01, 0x2C gives 256 + 44 =
        // 300 bytes, read from offset 2.
        int pdLength = (pdResponseData[0] << 8) + Byte.toUnsignedInt(pdResponseData[1]);
        return readData(2, pdLength );
    }

    @Override
    public byte[] provideInsuranceData() throws
            NoSmartCardException,
            NoTerminalException,
            InsuranceDataCommandException,
            NoHealthCardException,
            DataReadException {
        connect();
        selectHealthCardFile();

        byte[] idResponseData = selectInsuranceDataFile();
        int idStart = (idResponseData[0] << 8) + Byte.toUnsignedInt(idResponseData[1]);
        int idEnd = (idResponseData[2] << 8) + Byte.toUnsignedInt(idResponseData[3]);
        // Start and end are inclusive, so length is end minus start plus one: start 8 and end 263
        // give 256 bytes.
        int idLength = idEnd - (idStart - 1);

        return readData(idStart, idLength);
    }

}
