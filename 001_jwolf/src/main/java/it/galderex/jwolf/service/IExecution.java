package it.galderex.jwolf.service;

/**
 * 
 * L'interfaccia e' parte del pattern di "Execution". Questa injection di gestione dell'esecuzione definisce solamente
 * che nel caso V offra una funzionalita da eseguire (o "task da processare") mentre il chiamante metta a disposizione il
 * necessario per eseguire il "task".
 * <ul>
 * <li>Il servizio al cui processRequest e' demandata la funzionalita implementa <IExecution></li>
 * <li>Il miglior uso la si ottiene utilizzando l'implementazione della InnerClass (anonima) di <IExecution></li>
 * <li>Il servizio definisce la relativa V solitamente un wrapper con gli elementi necessari allo svolgimento del servizio</li>
 * </ul>
 * 
 * <pre>
 * ...
 * final I'Object'Data somethingData = // .. definito o da argument del metodo, or something like that ..
 * executionService.setExecutionData(new IExecution<SomethingData>(){
 * 
 *     ..
 *     SomethingData somethingData = IExecution'Object'Data ..
 *     ..
 * 
 * });
 * boolean getSomeThingResult = executionService.getSomeThing();
 * ...
 * </pre>
 * 
 * 
 * @param <V>
 *            reppresenta una classe contenitore di dati relativi all'esecuzione
 */
public interface IExecution<V> {

    /**
     * Metodo focale conesso al servizio processatore
     * 
     * @param currentElement l'elemento da processare
     */
    boolean process(V currentElement) throws Throwable;

    /**
     * @return il numero di righe esportate
     */
    int getExportedRows();

}
