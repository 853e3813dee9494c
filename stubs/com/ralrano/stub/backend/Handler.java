// Stand-in backend: one area's endpoints. Answers null for a request that is not its own.
package com.ralrano.stub.backend;

public interface Handler {
    Response handle(Request req, Store store) throws Exception;
}
