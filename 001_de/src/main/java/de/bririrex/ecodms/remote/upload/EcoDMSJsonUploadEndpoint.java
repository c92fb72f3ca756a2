/*
 * Accepts one uploaded PDF together with credentials in a multipart request, signs in with those
 * credentials, stores the file through the preview client, and reports the outcome as JSON with
 * status, id and error. The session is invalidated afterwards on every path, so each call stands
 * alone. The parent constructor invokes sendResponse, so the upload is handled while the page is
 * still being constructed.
 */
package de.bririrex.ecodms.remote.upload;

import com.github.openjson.JSONObject;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.wicket.protocol.http.servlet.MultipartServletWebRequest;
import org.apache.wicket.protocol.http.servlet.ServletWebRequest;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.lang.Bytes;

public class EcoDMSJsonUploadEndpoint extends EcoDMSJsonResponsePage {
	
	private static final long serialVersionUID = 1L;

	public EcoDMSJsonUploadEndpoint(final PageParameters pp) {
        super(pp);
        // This runs only after sendResponse has already produced the reply.
        setVersioned(false);
    }

    @Override
    protected String sendResponse(PageParameters pp) {
    	JSONObject json = new JSONObject();
    	EcoDMSWebSession session = EcoDMSWebSession.get();
    	EcoDMSWicketClient client = null;
    	try {
    		final ServletWebRequest webRequest = (ServletWebRequest) getRequest();
        	// Request bodies are capped at 100 MB, and at most four file parts are parsed.
        	MultipartServletWebRequest multiPartRequest = webRequest.newMultipartWebRequest(Bytes.megabytes(100), "ignored");
        	multiPartRequest.setFileCountMax(4);
        	multiPartRequest.parseFileParts();
        	
        	IRequestParameters reqParams = multiPartRequest.getRequestParameters();
        	
        	String user = reqParams.getParameterValue("user").toString(null);
    		String pass = reqParams.getParameterValue("pass").toString(null);
    		String clientid = reqParams.getParameterValue("clientid").toString(null);
    		List<FileItem> fileItems = multiPartRequest.getFile("file");
    		
    		// Credentials are checked first, then exactly one part named file is required; each
    		// failure becomes an ERROR reply through the catch block.
    		if (user == null || pass == null || clientid == null) {
        		throw new Exception("Invalid authentication.");
        	}
        	else if (fileItems == null || fileItems.size() != 1) {
        		throw new Exception("File data missing.");
        	}
        	else {
        		FileItem fileItem = fileItems.get(0);
        		// Only the client-declared content type application/pdf, in any letter case, is
        		// accepted.
        		if (fileItem.getContentType().toLowerCase().compareTo("application/pdf") != 0) {
        			throw new Exception("Wrong file type. Allowed types: pdf");
        		}
        		session.setClientId(clientid);
        		// A failed sign-in reports the session's last error without throwing, and no id is
        		// included.
        		if (!session.signIn(user, pass)) {
        			json.put("status", "ERROR");
        			json.put("error", session.getLastError());
        		}
        		else {
        			client = session.getConnection();
        			EcoPreviewClient pClient = client.getPreviewClient();
        			try (InputStream iS = fileItem.getInputStream()) {
        				String id = pClient.addNewFile(fileItem.getName(), iS, -1);
        				if (id == null) {
        					throw new Exception("Cannot get id for uploaded file.");
        				}
        				else {
        					json.put("status", "SUCCESS");
                			json.put("id", id);
                			json.put("error", "");
        				}
        			}
        		}	
        	}
        }
        catch(Exception e) {
        	// The object is rebuilt so no fields from a partial success remain beside the error.
        	json = new JSONObject();
        	json.put("status", "ERROR");
			json.put("error", e.getMessage());
        }
    	finally {
    		// client is set only after a successful sign-in, so close runs only in that case.
    		if (client != null) {
        		client.close();
        	}
        	session.invalidate();
    	}
    	
    	return json.toString();
    }

}
