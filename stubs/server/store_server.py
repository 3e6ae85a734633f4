# Stand-in for the app store's server: answers the app's login with the catalogue from
# store_data.json and serves the files under files/ (icons, placeholder apk and obb files).
# Usage: python3 store_server.py [--port N]   (default 8765, listens on 127.0.0.1)
import argparse
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, 'files')

with open(os.path.join(HERE, 'store_data.json'), encoding='utf-8') as data_file:
    DATA = json.load(data_file)


def catalogue(user, base):
    """The login answer for user, with file paths made into URLs under base."""
    categories = {c['id']: dict(c, image=base + c['image']) for c in DATA['categories']}
    apps = []
    for app in DATA['apps']:
        apps.append(dict(app,
                         image=base + app['image'],
                         apk=base + app['apk'],
                         obb=[base + path for path in app['obb']],
                         category=categories[app['category']]))
    notifications = [dict(n, image=base + n['image'] if n['image'] else '') for n in DATA['notifications']]
    profile = {key: user[key] for key in
               ('user_name', 'email', 'phone', 'location', 'register_date', 'expire_date')}
    return {'status': 'success', 'message': 'success', 'user': profile,
            'categories': list(categories.values()), 'apps': apps, 'notifications': notifications}


class StoreHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != '/login':
            self.send_error(404)
            return
        length = int(self.headers.get('Content-Length', 0))
        form = parse_qs(self.rfile.read(length).decode('utf-8'))
        email = form.get('email', [''])[0]
        password = form.get('password', [''])[0]
        user = next((u for u in DATA['users'] if u['email'] == email and u['password'] == password), None)
        if user is None:
            answer = {'status': 'error', 'message': 'Email OR Password Not Correct'}
        else:
            base = 'http://%s/' % self.headers.get('Host', '127.0.0.1:%d' % self.server.server_port)
            answer = catalogue(user, base)
        body = json.dumps(answer, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        # The file is chosen by the URL's path alone: a query only tells apps apart.
        url_path = urlsplit(self.path).path
        if not url_path.startswith('/files/'):
            self.send_error(404)
            return
        path = os.path.realpath(os.path.join(FILES_DIR, unquote(url_path[len('/files/'):])))
        if not path.startswith(FILES_DIR + os.sep) or not os.path.isfile(path):
            self.send_error(404)
            return
        size = os.path.getsize(path)
        start = 0
        match = re.fullmatch(r'bytes=(\d+)-', self.headers.get('Range', ''))
        if match:
            start = int(match.group(1))
            self.send_response(206)
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, size - 1, size))
        else:
            self.send_response(200)
        self.send_header('Content-Length', str(size - start))
        self.end_headers()
        with open(path, 'rb') as f:
            f.seek(start)
            self.wfile.write(f.read())

    def log_message(self, format, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description='App store server stand-in')
    parser.add_argument('--port', type=int, default=8765)
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), StoreHandler)
    print('Store server listening on http://127.0.0.1:%d' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
