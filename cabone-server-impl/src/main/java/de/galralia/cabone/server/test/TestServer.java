/*
 * Runs an interactive console for driving a CaboneServer by hand. main builds the server from a
 * Spring XML configuration on the classpath, starts it, and hands it to a read-execute loop on
 * standard input and output. Each line is split on whitespace: the first token picks a command
 * (list clients, list orders, create an order, assign an order to clients) and the remaining
 * tokens are its arguments. The loop ends on end of input, a read error or "exit", and the server
 * is then shut down. All output goes through one buffered writer that is flushed only when the
 * prompt is printed.
 */
package de.galralia.cabone.server.test;

import de.galralia.cabone.client.CaboneClient;
import de.galralia.cabone.entity.ClientOrder;
import de.galralia.cabone.entity.GeoCoordinates;
import de.galralia.cabone.entity.OrderAssignment;
import de.galralia.cabone.server.CaboneServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class TestServer {

    private static final Log log = LogFactory.getLog(TestServer.class);
    
    private final CaboneServer server;
    private BufferedReader reader;
    private PrintWriter writer;
    
    
    private TestServer(CaboneServer server) {
        this.server = server;
        reader = new BufferedReader(new InputStreamReader(System.in));
        writer = new PrintWriter(new OutputStreamWriter(System.out));
    }
    
    
    public void start() {
        run();
    }
    
    /**
     * Loops until getCommand returns null, which happens on end of input, a read error or the exit
     * command. Only then is the server shut down, so a failing command inside executeCommand does
     * not end the session.
     */
    public void run() {
        String[] command;
        while ( (command = getCommand()) != null ) {
            executeCommand(command);
        }
        log.debug("shutting down");
        server.shutdown();
        log.debug("shutdown complete");
    }
    
    
    /**
     * Printing and flushing the prompt also pushes out everything the previous command wrote. The
     * line is split at each single whitespace character, and the first token is matched
     * case-insensitively, so "exit", "EXIT" and "exit now" all end the session.
     */
    private String[] getCommand() {
        try {
            writer.print("CabOne>");
            writer.flush();
            String command = reader.readLine();
            if ( command == null )
                return null;
            String[] cmd = command.split("\\s");
            // a line of only whitespace splits into nothing; treat it as an empty command
            if ( cmd.length == 0  )
                cmd = new String[] { "" };
            return "exit".equalsIgnoreCase(cmd[0]) ? null : cmd;
        }
        catch ( IOException ex ) {
            return null;
        }
    }
    
    
    private void executeCommand(String[] cmd) {
        
        String command = cmd[0].trim();
        if ( command.length() == 0 )
            return;
        
        // Any exception from a command, including NumberFormatException from a non-numeric id, is
        // logged here and swallowed, so the loop keeps prompting.
        try {
            
            if ( "clients".equalsIgnoreCase(command) ) {
                writer.println("Connected clients:");
                for ( CaboneClient client : server.getClients() ) {
                    writer.println("  " + client.getId());
                }
                return;
            }
            
            if ( "order".equalsIgnoreCase(command) ) {
                String subcommand = null;
                if ( cmd.length >= 2 )
                    subcommand = cmd[1].trim();
                
                // Needs at least one token after "create". For example, "order create fetch me"
                // passes args {fetch, me}.
                if ( "create".equalsIgnoreCase(subcommand) && cmd.length >= 3 ) {
                    String[] args = new String[ cmd.length - 2 ];
                    System.arraycopy(cmd, 2, args, 0, args.length);
                    createOrder(args);
                    return;
                }
                
                // Needs an order id and at least one client id. For example, "order assign 7 3 4"
                // passes orderId "7" and args {"3", "4"}.
                if ( "assign".equalsIgnoreCase(subcommand) && cmd.length >= 4 ) {
                    String[] args = new String[ cmd.length - 3 ];
                    System.arraycopy(cmd, 3, args, 0, args.length);
                    assignOrder(cmd[2].trim(), args);
                    return;
                }

                writer.println("Usage: order [create <name> | assign <orderId> <clientId>]");
                return;
            }
            
            if ( "orders".equalsIgnoreCase(command) ) {
                writer.println("Orders:");
                Iterator<ClientOrder> it = server.getOrders();
                while ( it.hasNext() ) {
                    printOrder( it.next() );
                }
                return;
            }
            
            writer.println("unknown command " + command);
        }
        catch ( Exception ex ) {
            log.error( ex.getMessage(), ex);
        }
        
    }
    
    
    /**
     * Joins the name tokens back together with single spaces and fills every other field with
     * fixed values, both coordinates being 0.0, 0.0. The caller's length check keeps the assertion
     * true.
     */
    private void createOrder(String[] text) throws Exception {
        assert text.length > 0;
        StringBuffer sb = new StringBuffer(text[0]);
        for ( int i = 1; i < text.length; i++ )
            sb.append(' ').append( text[i] );
        ClientOrder order = new ClientOrder();
        order.setText( sb.toString() );
        order.setCarsAtHalt(0);
        order.setFixedPrice(0.0);
        order.setFreeCars(0);
        order.setHaltId(55);
        order.setNextCarId(22);
        order.setOccupiedCars(2);
        order.setOrdersPreviewed(5);
        order.setPriceMessageRequired(false);
        order.setRefusalTime(15);
        order.setReservationsAtHalt(0);
        order.setReservationsPreviewed(0);
        order.setStartCoordinates( new GeoCoordinates(0.0,0.0) );
        order.setTargetCoordinates( new GeoCoordinates(0.0,0.0) );
        // On a false result only a notice is printed and the order is not shown.
        if ( !server.createOrder(order) ) {
            writer.println("Order not created");
            return;
        }
        writer.println("Created order:");
        printOrder( order );
    }
    
    /**
     * Every client id is parsed before the server is called, so one non-numeric id stops the whole
     * assignment and the exception propagates to executeCommand.
     */
    private void assignOrder(String orderId, String[] clientIds) throws Exception {
        int[] ids = new int[ clientIds.length ];
        for ( int i = 0; i < clientIds.length; i++ )
            ids[i] = Integer.parseInt( clientIds[i] );
        server.assignOrder( Integer.parseInt(orderId), ids);
    }
    
    
    
      private DateFormat dateFormat = DateFormat.getDateTimeInstance();
    /**
     * Formats with the default locale's date-time style. A missing timestamp prints as the word
     * null.
     */
    private String tstamp(Date date) {
        if ( date == null )
            return "null";
        return dateFormat.format(date);
    }
    
    
    /**
     * Prints the id and text, then one line for each non-null assignment the server returns for
     * that id. Accepted is checked before rejected, so at most one of the two markers is printed.
     */
    private void printOrder(ClientOrder order) throws Exception {
        writer.println("  " + order.getOrderId() + ": " + order.getText());
        Iterator<OrderAssignment> it = server.getOrderAssignment( order.getOrderId() );
        while ( it.hasNext() ) {
            OrderAssignment ass = it.next();
            if ( ass != null ) {
                writer.print("     -> "
                        + ass.getClientId()
                        + " acknowledged " + tstamp( ass.getAcknowledged() )
                        + " confirmed " +  tstamp( ass.getConfirmed() ) 
                        );
                if ( ass.isAccepted() ) {
                    writer.print(" accepted");
                }
                else if ( ass.isRejected() ) {
                    writer.print(" rejected");
                }
                writer.println();
            }
        }
    }
    
    
    /**
     * The server is started before the console is created, so if loading the bean or starting the
     * server throws, the exception is logged and the console never runs.
     */
    public static void main(String[] args) {
        try {
            log.debug("starting");
            BeanFactory factory = new XmlBeanFactory( new ClassPathResource("cabone-server-config.xml"));
            CaboneServer server = (CaboneServer) factory.getBean("caboneServer");
            server.start();
            TestServer commander = new TestServer(server);
            commander.start();
        }
        catch ( Exception ex ) {
            log.error(ex.getMessage(), ex);
        }
    }
    
    
}
