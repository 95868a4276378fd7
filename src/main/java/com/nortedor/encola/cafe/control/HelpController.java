package com.nortedor.encola.cafe.control;

import com.nortedor.encola.common.exception.CafeException;
import com.nortedor.enview.Enview;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Help page controller.
 *
 */
public class HelpController extends CafeBaseController
{

	/**
	 * Shows the help page on making a cafe in the configured help skin.
	 */ 
	public ModelAndView makeCafe(HttpServletRequest request, HttpServletResponse response) throws CafeException {
		
		StringBuilder sb=new StringBuilder();
		// The view name depends on the cafe.skin.help setting. With the value "basic" it is
		// "help/skin/basic/hp_makeCafe".
		sb.append("help/skin/").append(Enview.getConfiguration().getString("cafe.skin.help")).append("/hp_makeCafe");

		return new ModelAndView(sb.toString());
	}

}
