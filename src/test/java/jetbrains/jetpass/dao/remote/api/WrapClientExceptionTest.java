/*
 * Checks how RemoteDAO.wrapClientException turns a failed call into a DAO exception. Each test
 * passes it a WebApplicationException built with a chosen status and body.
 */
package jetbrains.jetpass.dao.remote.api;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jetbrains.jetpass.client.hub.HubClient;
import jetbrains.jetpass.dao.api.DataAccessException;
import jetbrains.jetpass.dao.api.DataWriteException;
import jetbrains.jetpass.dao.api.ServiceIsReadonlyException;
import jetbrains.jetpass.rest.dto.ErrorJSON;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Each status the server may answer, given as a built response where the stand-in server has no such answer.
 */
public class WrapClientExceptionTest {
  /**
   * This DAO serves here only as the receiver of wrapClientException.
   */
  private final RemoteDAO<?, ?, ?> dao = RemoteAPI.create(HubClient.builder().baseUrl("http://accounts.test/errors").build()
      .getAccountsClient("test-service", "secret")).getUserDAO();

  private DataAccessException wrap(int status, String description, String developerMessage) {
    ErrorJSON error = new ErrorJSON(description);
    error.setError_developer_message(developerMessage);
    // The exception message is "HTTP " plus the status, for example "HTTP 503". The body is an
    // ErrorJSON with the given description and developer message.
    return dao.wrapClientException(new WebApplicationException("HTTP " + status, Response.status(status).entity(error).build()), "item-id");
  }

  @Test
  public void unavailableServiceIsReadOnlyOnlyWithThatMessage() {
    assertEquals(ServiceIsReadonlyException.class, wrap(503, "Service is read-only, try again later", null).getClass());
    // A 503 becomes ServiceIsReadonlyException only with that exact description. Any other 503
    // gives a plain DataAccessException.
    assertEquals(DataAccessException.class, wrap(503, "down", null).getClass());
  }

  @Test
  public void badRequestPrefersTheDeveloperMessage() {
    DataAccessException withDeveloperMessage = wrap(400, "invalid", "name must not be empty");
    assertEquals(DataWriteException.class, withDeveloperMessage.getClass());
    assertEquals("name must not be empty", withDeveloperMessage.getMessage());
    // An empty developer message falls back to the description.
    assertEquals("invalid", wrap(400, "invalid", "").getMessage());
  }

  @Test
  public void undecodableBodyKeepsTheExceptionMessage() {
    // A plain string body cannot be read as ErrorJSON, so the wrapped message is the exception's
    // own "HTTP 500".
    DataAccessException wrapped = dao.wrapClientException(new WebApplicationException("HTTP 500", Response.status(500).entity("not json").build()), "item-id");
    assertEquals("HTTP 500", wrapped.getMessage());
  }
}
