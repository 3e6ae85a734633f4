/*
 * Shows a web page inside the fragment. The view holds a WebView with JavaScript enabled, and its
 * page events go to a MyStoreWebViewClient built with the host activity. A fixed address is loaded
 * each time the view is created, and the lifecycle overrides only call through to the base class.
 */
package com.app.store.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.app.store.R;

import app.storage.MyStoreWebViewClient;

public class MyStoreFragment extends Fragment {

   /**
    * Set in onCreateView, and replaced by a new WebView each time the layout is inflated.
    */
   private WebView webView = null;

   public static MyStoreFragment newInstance() {
      return new MyStoreFragment();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.mystore_layout, container, false);
      webView= view.findViewById(R.id.webview);
      // Enable Javascript
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);

      MyStoreWebViewClient webClient = new MyStoreWebViewClient(getActivity());
      webView.setWebViewClient(webClient);

      webView.loadUrl("https://mystore.example");

      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }
}
