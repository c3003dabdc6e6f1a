// Stand-in for the models host, which can't be reached here: a small HTTP server that the program reaches
// as the JVM's HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>). It serves the files of a
// folder by the request's path; a request for X.zip, where no file X.zip but a folder X exists, gets that
// folder zipped. Anything else is 404. Start: java stubs/ModelsServer.java stubs/repository 8080
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ModelsServer
{
    public static void main(String[] args) throws IOException
    {
        Start(args[0], Integer.parseInt(args[1]));
    }
    
    public static HttpServer Start(String folder, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange ->
        {
            Path file = Paths.get(folder, exchange.getRequestURI().getPath());
            Path zipped = Paths.get(file.toString().replaceFirst("\\.zip$", ""));
            byte[] body = null;
            if(Files.isRegularFile(file))
                body = Files.readAllBytes(file);
            else
                if(!zipped.equals(file) && Files.isDirectory(zipped))
                    body = Zip(zipped);
            
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if(body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
    
    private static byte[] Zip(Path folder) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try(Stream<Path> walk = Files.walk(folder); ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for(Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
            {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
                zip.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }
}
