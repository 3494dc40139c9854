/*
 * Implements the card steps of ByteProvider with javax.smartcardio. It picks the reader at the
 * configured terminal index, connects to the card and selects the health card, personal data and
 * insurance data files. It then reads byte ranges by sending APDUs built by eGKCommands. The
 * constructor lists the terminals once; connect reuses that terminal and, on failure, rebuilds the
 * PC/SC context and terminal list before one more attempt. Each select or read checks the status
 * word and maps CardException to a specific bridge exception.
 */
import evterix.apdu.eGKCommands;
import evterix.apdu.exceptions.StatusWordError;
import evterix.exceptions.DataReadException;
import evterix.exceptions.InsuranceDataCommandException;
import evterix.exceptions.NoHealthCardException;
import evterix.exceptions.NoSmartCardException;
import evterix.exceptions.NoTerminalException;
import evterix.exceptions.PersonalDataCommandException;
import evterix.general.ByteProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

public class ByteProviderImpl extends ByteProvider {



    /**
     * Set once a terminal was found. connect tries the PC/SC context reset only while it is true,
     * and sets it false when the rebuilt list has no entry at the configured index.
     */
    private boolean terminalConnected;
    private Card card;
    private CardTerminal cardTerminal;
    private List<CardTerminal> cardTerminals = new ArrayList<>();
    private TerminalFactory factory;
    private final BridgeConfiguration bridgeConfiguration;

    public ByteProviderImpl() throws NoTerminalException {
        try {
            bridgeConfiguration = BridgeConfiguration.getInstance();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Holt, wenn möglich, das Terminal am konfigurierten Index in der Liste der angeschlossenen Geräte
        try {
            factory = TerminalFactory.getDefault();
            cardTerminals = factory.terminals().list();
            // Example: with two readers attached, terminal.index 1 picks the second one, while
            // index 2 raises IndexOutOfBoundsException, reported as NoTerminalException.
            cardTerminal = cardTerminals.get(bridgeConfiguration.getTerminalIndex());
            terminalConnected=true;
        }catch (CardException | IndexOutOfBoundsException e){
            throw new NoTerminalException("No terminal found",e);
        }
    }

    /**
     * Stelle die Verbindung zur Karte her
     * @throws NoSmartCardException
     * @throws NoTerminalException
     */
    @Override
    protected void connect() throws NoSmartCardException, NoTerminalException {
        try {
            // Protocol "*" lets the terminal use any available protocol.
            card = cardTerminal.connect("*");
        } catch (CardException e) {


            if(terminalConnected) {
                try {
                    // Reflects into the JDK's internal PC/SC classes. If the static contextId is
                    // nonzero, a new user-scope context from SCardEstablishContext is stored
                    // there, and the map in the terminals field is cleared so the listing below is
                    // not served from cached terminal objects. Any failure here is printed and
                    // ignored.
                    Class<?> pcscterminal = Class.forName("sun.security.smartcardio.PCSCTerminals");
                    Field contextId = pcscterminal.getDeclaredField("contextId");
                    contextId.setAccessible(true);
                    if (contextId.getLong(pcscterminal) != 0L) {
                        Class<?> pcsc = Class.forName("sun.security.smartcardio.PCSC");
                        Method SCardEstablishContext = pcsc.getDeclaredMethod("SCardEstablishContext", int.class);
                        SCardEstablishContext.setAccessible(true);
                        Field SCARD_SCOPE_USER = pcsc.getDeclaredField("SCARD_SCOPE_USER");
                        SCARD_SCOPE_USER.setAccessible(true);
                        long newId = (Long) SCardEstablishContext.invoke(pcsc, SCARD_SCOPE_USER.getInt(pcsc));
                        contextId.setLong(pcscterminal, newId);
                        TerminalFactory factory = TerminalFactory.getDefault();
                        CardTerminals terminals = factory.terminals();
                        Field fieldTerminals = pcscterminal.getDeclaredField("terminals");
                        fieldTerminals.setAccessible(true);
                        //terminals ist eine Objektinstanz von sun.security.smartcardio.PCSCTerminals
                        Class<?> classMap = Class.forName("java.util.Map");
                        //Holt die Methode clear
                        Method clearMap = classMap.getDeclaredMethod("clear");
                        //Ruft die clear Methode auf dem Objekt aus fieldTerminals auf
                        clearMap.invoke(fieldTerminals.get(terminals));
                    }
                } catch (Exception te) {
                    te.printStackTrace();

                }
            }
            // Runs even if the reset above failed. The terminal is looked up again by index and
            // only then is the card connected a second time; a missing terminal and a missing card
            // raise different exceptions.
            try {
                this.factory = TerminalFactory.getDefault();
                cardTerminals = factory.terminals().list();
                cardTerminal = cardTerminals.get(bridgeConfiguration.getTerminalIndex());
                terminalConnected = true;
            } catch (CardException | IndexOutOfBoundsException ce) {
                terminalConnected=false;
                throw new NoTerminalException("No terminal found", ce);
            }
            try {
                card = cardTerminal.connect("*");
            } catch (CardException ex) {
                throw new NoSmartCardException("Terminal connected, but no Health Card found", ex);
            }

        }
    }

    /**
     * Selektiert das Hauptverzeichnis der eGK
     * @return Hauptverzeichnis.
     * @throws NoHealthCardException
     */
    @Override
    protected byte[] selectHealthCardFile() throws NoHealthCardException {
        try {
            CommandAPDU apdu = new CommandAPDU(eGKCommands.selectHealthCardCommand.getApduAsByteArray());
            // The status word is formatted as four uppercase hex digits so it can be compared with
            // "9000", the ISO 7816 success code. StatusWordError is not a CardException here and
            // propagates unchanged.
            String sw = String.format("%04X", card.getBasicChannel().transmit(apdu).getSW());
            if(!sw.equals("9000")){
                throw new StatusWordError("SW Error: "+ sw);
            }

            // The command is sent again to obtain the response. This method returns the whole
            // response including the status bytes, while the other methods return only the data
            // part.
            return card.getBasicChannel().transmit(apdu).getBytes();
        } catch (CardException e) {
            throw new NoHealthCardException("Card may not be a Health Card!",e);
        }
    }

    /**
     * Selektiert das Verzeichnis der persönlichen Daten der eGK
     * @return Persönliche Daten.
     * @throws PersonalDataCommandException
     */
    @Override
    protected byte[] selectPersonalDataFile() throws PersonalDataCommandException {
        try {
            CommandAPDU apdu = new CommandAPDU(eGKCommands.selectPersonalDataCommand.getApduAsByteArray());
            String sw = String.format("%04X", card.getBasicChannel().transmit(apdu).getSW());
            if(!sw.equals("9000")){
                throw new StatusWordError("SW Error: "+ sw);
            }
            // As in selectHealthCardFile, the select command goes out twice: once for the status
            // check and once for the returned data.
            return card.getBasicChannel().transmit(apdu).getData();
        } catch (CardException e) {
            throw new PersonalDataCommandException("Personal Data File not available", e);
        }
    }

    /**
     * Selektiert das Versicherungsdatenverzeichnis der eGK
     * @return Versicherungsdatenverzeichnis.
     * @throws InsuranceDataCommandException
     */
    @Override
    protected byte[] selectInsuranceDataFile() throws InsuranceDataCommandException {
        try {
            CommandAPDU apdu = new CommandAPDU(eGKCommands.selectInsuranceDataCommand.getApduAsByteArray());
            String sw = String.format("%04X", card.getBasicChannel().transmit(apdu).getSW());
            if(!sw.equals("9000")){
                throw new StatusWordError("SW Error: "+ sw);
            }

            return card.getBasicChannel().transmit(apdu).getData();
        } catch (CardException e) {
            e.printStackTrace();
            throw new InsuranceDataCommandException("Insurance Data File not available", e);
        }
    }

    /**
     * Liest Daten von einer bekannten Position bis zu einer bekannten Länge.
     * Nutzt die Artefakte {@link eGKCommands} und {@link eGKCommands#selectReadSequenceCommand(int, int)}
     * Diese erzeugen einen Befehl für die eGK, um einen Datenstrom
     * ab einer bekannten Position (Byte x) mit der Länge Y zu lesen.
     * @param currentPosition Eine gültige Position.
     * @param readingLength Eine gültige Länge.
     * @return Byteinformationen der eGK.
     * @throws DataReadException
     */
    @Override
    protected byte[] readDataFromTo(int currentPosition, int readingLength) throws DataReadException {
        try {
            // eGKCommands builds a read of readingLength bytes starting at offset currentPosition;
            // for example, position 0 and length 8 request the first eight bytes of the selected
            // file.
            CommandAPDU apdu = new CommandAPDU(eGKCommands.selectReadSequenceCommand(currentPosition, readingLength).getApduAsByteArray());

            String sw = String.format("%04X", card.getBasicChannel().transmit(apdu).getSW());
            if(!sw.equals("9000")){
                throw new StatusWordError("SW Error: "+ sw);
            }

            // The read is transmitted again after the status check, so the returned data come from
            // the second transmission.
            return card.getBasicChannel().transmit(apdu).getData();
        } catch (CardException e) {
            throw new DataReadException("Error reading data", e);
        }
    }
}
