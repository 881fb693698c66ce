package it.galderex.jwolf.extensions.xml.connection;

import it.galderex.jwolf.extensions.ram.connection.RamTransaction;

public class XmlTransaction extends RamTransaction {

    private XMLManager manager;

    public XmlTransaction(XMLManager manager) {
        this.manager = manager;
    }

    @Override
    public void commit() {
        // The commit happens in memory first. The file is written afterwards, and only if the
        // session is dirty.
        super.commit();
        //Sounds good! Salvo il file
        manager.saveFile();
    }

    @Override
    public void rollback() {
        // The file is read again whatever its timestamp, dropping the changes made in memory;
        // stream sources can't be read again.
        super.rollback();
        //Gosh!! Non ho fatto i salvataggi??? Ricarico il file
        manager.lastFileTime = -1;
        manager.loadFile();
    }
}
